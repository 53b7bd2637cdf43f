package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHBridgeResource: a resource of a bridge (here a light),
 * known by the bridge's identifier for it and its name.
 */
public class PHBridgeResource {

    private final String identifier;
    private final String name;

    public PHBridgeResource(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}

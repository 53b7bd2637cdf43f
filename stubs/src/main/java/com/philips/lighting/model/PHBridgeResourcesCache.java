package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Philips Hue SDK's PHBridgeResourcesCache: what the SDK knows of a bridge, its
 * configuration and its lights. The lights are the bridge's own PHLight objects, so their last
 * known state is always the current one.
 */
public class PHBridgeResourcesCache {

    private final PHBridgeConfiguration bridgeConfiguration;
    private final List<PHLight> lights;

    public PHBridgeResourcesCache(PHBridgeConfiguration bridgeConfiguration, List<PHLight> lights) {
        this.bridgeConfiguration = bridgeConfiguration;
        this.lights = lights;
    }

    public PHBridgeConfiguration getBridgeConfiguration() {
        return bridgeConfiguration;
    }

    public List<PHLight> getAllLights() {
        return new ArrayList<>(lights);
    }
}

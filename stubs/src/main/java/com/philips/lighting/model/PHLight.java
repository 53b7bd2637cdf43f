package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHLight: a light of a bridge with its unique id (the bulb's
 * own address), model number and last known state. The bridge stand-in (PHBridge) changes that
 * state when the app sends it an update. A runner makes lights with this constructor and hands
 * them to PHHueSDK.registerBridge.
 */
public class PHLight extends PHBridgeResource {

    private final String uniqueId;
    private final String modelNumber;
    private final PHLightState lastKnownLightState;

    public PHLight(String identifier, String name, String uniqueId, String modelNumber, PHLightState lastKnownLightState) {
        super(identifier, name);
        this.uniqueId = uniqueId;
        this.modelNumber = modelNumber;
        this.lastKnownLightState = lastKnownLightState;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public PHLightState getLastKnownLightState() {
        return lastKnownLightState;
    }

    @Override
    public String toString() {
        return "PHLight{identifier='" + getIdentifier() + "', name='" + getName() + "', uniqueId='" + uniqueId + "', modelNumber='" + modelNumber + "', state=" + lastKnownLightState + '}';
    }
}

package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHBridgeConfiguration: the bridge's network address.
 */
public class PHBridgeConfiguration {

    private final String ipAddress;
    private final String macAddress;

    public PHBridgeConfiguration(String ipAddress, String macAddress) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}

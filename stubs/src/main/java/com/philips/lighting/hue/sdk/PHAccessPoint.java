package com.philips.lighting.hue.sdk;

/**
 * Stand-in for the Philips Hue SDK's PHAccessPoint: the address of a bridge and the username to
 * connect with. Two access points are equal when they name the same IP address.
 */
public class PHAccessPoint {

    private String ipAddress;
    private String macAddress;
    private String username;

    public PHAccessPoint() {
    }

    PHAccessPoint(String ipAddress, String macAddress, String username) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.username = username;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PHAccessPoint)) {
            return false;
        }
        String otherIpAddress = ((PHAccessPoint) other).ipAddress;
        return ipAddress == null ? otherIpAddress == null : ipAddress.equals(otherIpAddress);
    }

    @Override
    public int hashCode() {
        return ipAddress == null ? 0 : ipAddress.hashCode();
    }
}

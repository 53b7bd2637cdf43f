package com.philips.lighting.hue.sdk;

/**
 * Stand-in for the Philips Hue SDK's bridge search (service PHHueSDK.SEARCH_BRIDGE). Any of the
 * three ways (UPnP, portal, IP scan) finds the registered bridges that answer; see
 * PHHueSDK.search for the events.
 */
public class PHBridgeSearchManager {

    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    public void search(boolean upnp, boolean portal) {
        search(upnp, portal, false);
    }

    public void search(boolean upnp, boolean portal, boolean ipScan) {
        sdk.search(upnp || portal || ipScan);
    }
}

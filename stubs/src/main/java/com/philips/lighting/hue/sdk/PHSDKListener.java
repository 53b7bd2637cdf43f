package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

/**
 * Stand-in for the Philips Hue SDK's PHSDKListener: the SDK's events, which the stand-in calls on
 * the main thread (see PHHueSDK for the order).
 */
public interface PHSDKListener {

    void onCacheUpdated(List<Integer> cacheNotifications, PHBridge bridge);

    void onBridgeConnected(PHBridge bridge, String username);

    void onAuthenticationRequired(PHAccessPoint accessPoint);

    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    void onError(int code, String message);

    void onConnectionResumed(PHBridge bridge);

    void onConnectionLost(PHAccessPoint accessPoint);

    void onParsingErrors(List<PHHueParsingError> parsingErrors);
}

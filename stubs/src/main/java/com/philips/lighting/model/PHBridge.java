package com.philips.lighting.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.exception.PHHueInvalidAPIException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Philips Hue SDK's PHBridge. It is also the bridge itself, held in process: it
 * keeps its lights, the usernames it has accepted, its link button and whether it answers on the
 * network. A runner creates one with PHHueSDK.registerBridge, then presses its link button with
 * pressLinkButton() or stops it answering with setAnswering(false).
 */
public class PHBridge {

    private static final String TAG = "PHBridge";

    private final List<PHLight> lights;
    private final PHBridgeResourcesCache resourceCache;
    private final Set<String> users = new HashSet<>();
    private boolean linkButtonPressed = false;
    private boolean answering = true;

    public PHBridge(String ipAddress, String macAddress, PHLight... lights) {
        this.lights = new ArrayList<>(Arrays.asList(lights));
        resourceCache = new PHBridgeResourcesCache(new PHBridgeConfiguration(ipAddress, macAddress), this.lights);
    }

    public PHBridgeResourcesCache getResourceCache() {
        return resourceCache;
    }

    /**
     * The light with the same identifier takes every field that lightState sets. A bridge that
     * does not answer changes nothing.
     */
    public synchronized void updateLightState(PHLight light, PHLightState lightState) {
        if (!answering) {
            Log.w(TAG, "bridge not answering, light " + light.getIdentifier() + " not updated");
            return;
        }
        for (PHLight bridgeLight : lights) {
            if (bridgeLight.getIdentifier().equals(light.getIdentifier())) {
                PHLightState state = bridgeLight.getLastKnownLightState();
                if (lightState.isOn() != null) {
                    state.setOn(lightState.isOn());
                }
                if (lightState.getBrightness() != null) {
                    state.setBrightness(lightState.getBrightness());
                }
                if (lightState.getX() != null) {
                    state.setX(lightState.getX());
                }
                if (lightState.getY() != null) {
                    state.setY(lightState.getY());
                }
            }
        }
    }

    /**
     * The bridge knows no lights besides its own, so the search ends with nothing new.
     */
    public void findNewLightsWithSerials(List<String> serials, final PHLightListener listener) throws PHHueInvalidAPIException {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSearchComplete();
            }
        });
    }

    /**
     * Bridge side: the link button is pressed, so the bridge accepts new usernames from now on.
     */
    public synchronized void pressLinkButton() {
        linkButtonPressed = true;
    }

    /**
     * Bridge side: the light with this identifier is deleted from the bridge.
     */
    public synchronized void removeLight(String identifier) {
        for (PHLight light : new ArrayList<>(lights)) {
            if (light.getIdentifier().equals(identifier)) {
                lights.remove(light);
            }
        }
    }

    /**
     * Bridge side: whether the bridge answers on the network.
     */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized boolean isAnswering() {
        return answering;
    }

    /**
     * Bridge side: whether the bridge has accepted this username.
     */
    public synchronized boolean hasUser(String username) {
        return users.contains(username);
    }

    /**
     * Bridge side: accepts a new username while the link button is pressed.
     */
    public synchronized boolean createUser(String username) {
        if (linkButtonPressed) {
            users.add(username);
        }
        return linkButtonPressed;
    }
}

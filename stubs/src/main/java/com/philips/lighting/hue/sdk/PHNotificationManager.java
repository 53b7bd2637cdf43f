package com.philips.lighting.hue.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Philips Hue SDK's PHNotificationManager: the listeners that hear the SDK's
 * events. Every registered listener hears every event.
 */
public class PHNotificationManager {

    private final List<PHSDKListener> listeners = new ArrayList<>();

    public synchronized void registerSDKListener(PHSDKListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterSDKListener(PHSDKListener listener) {
        listeners.remove(listener);
    }

    synchronized List<PHSDKListener> getListeners() {
        return new ArrayList<>(listeners);
    }
}

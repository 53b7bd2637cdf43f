package com.philips.lighting.hue.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Philips Hue SDK's PHHueSDK, together with the network of Hue bridges it
 * reaches, all in process. Whoever runs the app (a test, or the start) makes the bridges with
 * registerBridge(ipAddress, macAddress, lights...) and presses a bridge's link button with
 * PHBridge.pressLinkButton(); restart() drops the SDK's state as a new start of the app does;
 * reset() forgets the bridges and the SDK's state.
 *
 * Every PHSDKListener event is posted to the main looper, never called inside the request:
 * - search: onAccessPointsFound(the answering bridges), or onError(1157) when none answers;
 * - connect: onBridgeConnected(bridge, username) when the bridge knows the access point's
 *   username, onAuthenticationRequired(accessPoint) when it does not, onError(46) when no
 *   registered bridge answers at that IP address;
 * - startPushlinkAuthentication: at once and then every second, onError(101) until the link
 *   button is pressed, then the bridge accepts the username and onBridgeConnected follows; when
 *   the button is not pressed within 30 s, the pushlink ends with onError(1158);
 * - heartbeat (every interval while enabled): onConnectionLost(accessPoint) when the bridge stops
 *   answering, onConnectionResumed(bridge) when it answers again.
 */
public class PHHueSDK {

    public static final byte SEARCH_BRIDGE = 1;
    private static final long PUSHLINK_TIMEOUT_MS = 30000;

    private static final List<PHBridge> registeredBridges = new ArrayList<>();
    private static PHHueSDK instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager(this);
    private final List<PHAccessPoint> accessPointsFound = new ArrayList<>();
    private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<>();
    private final Map<String, Long> lastHeartbeat = new HashMap<>();
    private final Map<String, PHBridge> connectedBridges = new HashMap<>();
    private final Set<String> pendingConnects = new HashSet<>();
    private final Set<String> pendingPushlinks = new HashSet<>();
    private final Map<PHBridge, Runnable> heartbeats = new HashMap<>();
    private PHBridge selectedBridge;

    private interface Event {
        void send(PHSDKListener listener);
    }

    public static synchronized PHHueSDK create() {
        return getInstance();
    }

    public static synchronized PHHueSDK getInstance() {
        if (instance == null) {
            instance = new PHHueSDK();
        }
        return instance;
    }

    /**
     * Runner side: a bridge that answers at ipAddress with these lights.
     */
    public static PHBridge registerBridge(String ipAddress, String macAddress, PHLight... lights) {
        PHBridge bridge = new PHBridge(ipAddress, macAddress, lights);
        synchronized (registeredBridges) {
            registeredBridges.add(bridge);
        }
        return bridge;
    }

    /**
     * Runner side: forgets every registered bridge and the SDK instance with its listeners.
     */
    public static synchronized void reset() {
        synchronized (registeredBridges) {
            registeredBridges.clear();
        }
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /**
     * Runner side: the app's process ends and a new one starts. The SDK instance with its
     * connections and listeners is dropped; the bridges keep their lights and usernames.
     */
    public static synchronized void restart() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    private static PHBridge findBridge(String ipAddress) {
        synchronized (registeredBridges) {
            for (PHBridge bridge : registeredBridges) {
                if (bridge.getResourceCache().getBridgeConfiguration().getIpAddress().equals(ipAddress)) {
                    return bridge;
                }
            }
        }
        return null;
    }

    /**
     * The bridge stand-in does not record which app or device asks for a username.
     */
    public void setAppName(String appName) {
    }

    public void setDeviceName(String deviceName) {
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * SEARCH_BRIDGE gives the PHBridgeSearchManager; the stand-in has no other service.
     */
    public Object getSDKService(byte service) {
        return service == SEARCH_BRIDGE ? searchManager : null;
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnectedAccessPoints;
    }

    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public synchronized PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public synchronized void setSelectedBridge(PHBridge bridge) {
        selectedBridge = bridge;
    }

    public synchronized boolean isAccessPointConnected(PHAccessPoint accessPoint) {
        return connectedBridges.containsKey(accessPoint.getIpAddress());
    }

    void search(final boolean useAnyWay) {
        handler.post(() -> {
            final List<PHAccessPoint> found = new ArrayList<>();
            synchronized (registeredBridges) {
                for (PHBridge bridge : registeredBridges) {
                    if (useAnyWay && bridge.isAnswering()) {
                        found.add(accessPointOf(bridge, null));
                    }
                }
            }
            if (found.isEmpty()) {
                callListeners(listener -> listener.onError(1157, "No bridge found"));
            } else {
                callListeners(listener -> listener.onAccessPointsFound(new ArrayList<>(found)));
            }
        });
    }

    /**
     * A second connect to the same IP address while the first is under way is ignored.
     */
    public synchronized void connect(PHAccessPoint accessPoint) {
        final String ipAddress = accessPoint.getIpAddress();
        final String username = accessPoint.getUsername();
        if (!pendingConnects.add(ipAddress)) {
            return;
        }
        handler.post(() -> {
            final PHBridge bridge = findBridge(ipAddress);
            final boolean answering = bridge != null && bridge.isAnswering();
            final boolean knownUser = answering && username != null && bridge.hasUser(username);
            synchronized (this) {
                pendingConnects.remove(ipAddress);
                if (knownUser) {
                    connectedBridges.put(ipAddress, bridge);
                }
            }
            if (!answering) {
                callListeners(listener -> listener.onError(46, "Bridge not responding"));
            } else if (knownUser) {
                callListeners(listener -> listener.onBridgeConnected(bridge, username));
            } else {
                callListeners(listener -> listener.onAuthenticationRequired(accessPointOf(bridge, username)));
            }
        });
    }

    /**
     * The access point's username is the one the bridge accepts; a random one when it has none.
     * A second pushlink for the same IP address while one runs is ignored.
     */
    public synchronized void startPushlinkAuthentication(PHAccessPoint accessPoint) {
        final String ipAddress = accessPoint.getIpAddress();
        final String username = accessPoint.getUsername() != null ? accessPoint.getUsername() : UUID.randomUUID().toString().replace("-", "");
        if (!pendingPushlinks.add(ipAddress)) {
            return;
        }
        handler.post(new Runnable() {
            private final long end = SystemClock.uptimeMillis() + PUSHLINK_TIMEOUT_MS;

            @Override
            public void run() {
                final PHBridge bridge = findBridge(ipAddress);
                if (bridge == null || !bridge.isAnswering()) {
                    endPushlink(ipAddress, null);
                    callListeners(listener -> listener.onError(46, "Bridge not responding"));
                } else if (bridge.createUser(username)) {
                    endPushlink(ipAddress, bridge);
                    callListeners(listener -> listener.onBridgeConnected(bridge, username));
                } else if (SystemClock.uptimeMillis() >= end) {
                    endPushlink(ipAddress, null);
                    callListeners(listener -> listener.onError(1158, "Authentication failed"));
                } else {
                    callListeners(listener -> listener.onError(101, "Link button not pressed"));
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    private synchronized void endPushlink(String ipAddress, PHBridge connectedBridge) {
        pendingPushlinks.remove(ipAddress);
        if (connectedBridge != null) {
            connectedBridges.put(ipAddress, connectedBridge);
        }
    }

    public synchronized void disconnect(PHBridge bridge) {
        disableHeartbeat(bridge);
        connectedBridges.values().remove(bridge);
        if (selectedBridge == bridge) {
            selectedBridge = null;
        }
    }

    public synchronized void enableHeartbeat(final PHBridge bridge, final long interval) {
        disableHeartbeat(bridge);
        Runnable heartbeat = new Runnable() {
            private boolean lost = false;

            @Override
            public void run() {
                if (bridge.isAnswering() == lost) {
                    lost = !lost;
                    if (lost) {
                        callListeners(listener -> listener.onConnectionLost(accessPointOf(bridge, null)));
                    } else {
                        callListeners(listener -> listener.onConnectionResumed(bridge));
                    }
                }
                synchronized (PHHueSDK.this) {
                    if (heartbeats.get(bridge) == this) {
                        handler.postDelayed(this, interval);
                    }
                }
            }
        };
        heartbeats.put(bridge, heartbeat);
        handler.postDelayed(heartbeat, interval);
    }

    public synchronized void disableHeartbeat(PHBridge bridge) {
        Runnable heartbeat = heartbeats.remove(bridge);
        if (heartbeat != null) {
            handler.removeCallbacks(heartbeat);
        }
    }

    private static PHAccessPoint accessPointOf(PHBridge bridge, String username) {
        return new PHAccessPoint(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),
                bridge.getResourceCache().getBridgeConfiguration().getMacAddress(), username);
    }

    private void callListeners(Event event) {
        for (PHSDKListener listener : notificationManager.getListeners()) {
            event.send(listener);
        }
    }
}

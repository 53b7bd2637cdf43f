package lifx.java.android.network_context;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import lifx.java.android.client.LFXClient;
import lifx.java.android.light.LFXLightCollection;
import lifx.java.android.light.LFXTaggedLightCollection;

/**
 * Stand-in for the LIFX Android SDK's local LFXNetworkContext. connect() reaches the bulbs that
 * were registered with LFXClient.addBulb at once: isConnected() is true and the bulbs are in
 * getAllLightsCollection() as soon as it returns. networkContextDidConnect and
 * networkContextDidDisconnect are posted to the main looper, so a listener added right after
 * connect() still hears them.
 */
public class LFXNetworkContext {

    public interface LFXNetworkContextListener {
        void networkContextDidConnect(LFXNetworkContext networkContext);

        void networkContextDidDisconnect(LFXNetworkContext networkContext);

        void networkContextDidAddTaggedLightCollection(LFXNetworkContext networkContext, LFXTaggedLightCollection collection);

        void networkContextDidRemoveTaggedLightCollection(LFXNetworkContext networkContext, LFXTaggedLightCollection collection);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LFXLightCollection allLightsCollection = new LFXLightCollection();
    private final List<LFXNetworkContextListener> listeners = new ArrayList<>();
    private boolean connected = false;

    public synchronized boolean isConnected() {
        return connected;
    }

    public LFXLightCollection getAllLightsCollection() {
        return allLightsCollection;
    }

    public synchronized void addNetworkContextListener(LFXNetworkContextListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeNetworkContextListener(LFXNetworkContextListener listener) {
        listeners.remove(listener);
    }

    public synchronized void connect() {
        if (connected) {
            return;
        }
        connected = true;
        allLightsCollection.setLights(LFXClient.getBulbs());
        handler.post(() -> {
            for (LFXNetworkContextListener listener : copyOfListeners()) {
                listener.networkContextDidConnect(this);
            }
        });
    }

    public synchronized void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        allLightsCollection.setLights(new ArrayList<>());
        handler.post(() -> {
            for (LFXNetworkContextListener listener : copyOfListeners()) {
                listener.networkContextDidDisconnect(this);
            }
        });
    }

    /**
     * A bulb registered while connected joins the collection at once.
     */
    public synchronized void bulbsChanged() {
        if (connected) {
            allLightsCollection.setLights(LFXClient.getBulbs());
        }
    }

    private synchronized List<LFXNetworkContextListener> copyOfListeners() {
        return new ArrayList<>(listeners);
    }
}

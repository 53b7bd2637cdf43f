package lifx.java.android.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lifx.java.android.entities.LFXHSBKColor;
import lifx.java.android.entities.LFXTypes.LFXPowerState;
import lifx.java.android.light.LFXLight;
import lifx.java.android.network_context.LFXNetworkContext;

/**
 * Stand-in for the LIFX Android SDK's LFXClient, together with the bulbs on the local network, in
 * process. Whoever runs the app (a test, or the start) puts bulbs on the network with
 * addBulb(deviceID, label, powerState, color); reset() takes them all away and forgets the shared
 * client.
 */
public class LFXClient {

    private static final List<LFXLight> bulbs = new ArrayList<>();
    private static LFXClient sharedInstance;

    private final LFXNetworkContext localNetworkContext = new LFXNetworkContext();

    public static synchronized LFXClient getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new LFXClient();
        }
        return sharedInstance;
    }

    public LFXNetworkContext getLocalNetworkContext() {
        return localNetworkContext;
    }

    /**
     * Runner side: a bulb that answers on the local network. color may be null (not reported yet).
     */
    public static LFXLight addBulb(String deviceID, String label, LFXPowerState powerState, LFXHSBKColor color) {
        LFXLight bulb = new LFXLight(deviceID, label, powerState, color);
        LFXClient client;
        synchronized (LFXClient.class) {
            bulbs.add(bulb);
            client = sharedInstance;
        }
        if (client != null) {
            client.localNetworkContext.bulbsChanged();
        }
        return bulb;
    }

    /**
     * Runner side: no bulb on the network any more, and no shared client.
     */
    public static synchronized void reset() {
        bulbs.clear();
        sharedInstance = null;
    }

    /**
     * The bulbs on the network, for the network context stand-in.
     */
    public static synchronized List<LFXLight> getBulbs() {
        return new ArrayList<>(bulbs);
    }
}

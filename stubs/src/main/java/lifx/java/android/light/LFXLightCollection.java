package lifx.java.android.light;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LIFX Android SDK's LFXLightCollection: the bulbs a network context knows.
 */
public class LFXLightCollection {

    private final List<LFXLight> lights = new ArrayList<>();

    public synchronized List<LFXLight> getLights() {
        return new ArrayList<>(lights);
    }

    /**
     * Null when no known bulb has this device id.
     */
    public synchronized LFXLight getLightWithDeviceID(String deviceID) {
        for (LFXLight light : lights) {
            if (light.getDeviceID().equals(deviceID)) {
                return light;
            }
        }
        return null;
    }

    /**
     * Used by the network context stand-in when it connects, disconnects or a bulb is added.
     */
    public synchronized void setLights(List<LFXLight> lights) {
        this.lights.clear();
        this.lights.addAll(lights);
    }
}

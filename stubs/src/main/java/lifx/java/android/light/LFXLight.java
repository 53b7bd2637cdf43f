package lifx.java.android.light;

import java.util.ArrayList;
import java.util.List;

import lifx.java.android.entities.LFXHSBKColor;
import lifx.java.android.entities.LFXTypes.LFXFuzzyPowerState;
import lifx.java.android.entities.LFXTypes.LFXPowerState;

/**
 * Stand-in for the LIFX Android SDK's LFXLight: one bulb on the local network. The stand-in is
 * also the bulb itself, held in process: setPowerState and setColor change its state at once and
 * then call each light listener on the calling thread. A runner creates bulbs with
 * LFXClient.addBulb; setLabel and setGroup stand for a change made on the bulb from elsewhere.
 */
public class LFXLight {

    public interface LFXLightListener {
        void lightDidChangeLabel(LFXLight light, String label);

        void lightDidChangeColor(LFXLight light, LFXHSBKColor color);

        void lightDidChangePowerState(LFXLight light, LFXPowerState powerState);

        void lightDidChangeGroup(LFXLight light, String oldGroup, String newGroup);
    }

    private final String deviceID;
    private String label;
    private String group;
    private LFXPowerState powerState;
    private LFXHSBKColor color;
    private final List<LFXLightListener> listeners = new ArrayList<>();

    /**
     * Created by LFXClient.addBulb.
     */
    public LFXLight(String deviceID, String label, LFXPowerState powerState, LFXHSBKColor color) {
        this.deviceID = deviceID;
        this.label = label;
        this.powerState = powerState;
        this.color = color;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Null until the bulb has reported a colour.
     */
    public LFXHSBKColor getColor() {
        return color;
    }

    public LFXPowerState getPowerState() {
        return powerState;
    }

    public LFXFuzzyPowerState getFuzzyPowerState() {
        return powerState == LFXPowerState.ON ? LFXFuzzyPowerState.ON : LFXFuzzyPowerState.OFF;
    }

    /**
     * The stand-in's colour changes only through setColor, so there are no colour reports from the
     * bulb to let through or hold back.
     */
    public void setAllowColorChangesFromCallback(boolean allow) {
    }

    public void addLightListener(LFXLightListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void setPowerState(LFXPowerState powerState) {
        this.powerState = powerState;
        for (LFXLightListener listener : copyOfListeners()) {
            listener.lightDidChangePowerState(this, powerState);
        }
    }

    public void setColor(LFXHSBKColor color) {
        this.color = color;
        for (LFXLightListener listener : copyOfListeners()) {
            listener.lightDidChangeColor(this, color);
        }
    }

    /**
     * Bulb side: the bulb was renamed from elsewhere.
     */
    public void setLabel(String label) {
        this.label = label;
        for (LFXLightListener listener : copyOfListeners()) {
            listener.lightDidChangeLabel(this, label);
        }
    }

    /**
     * Bulb side: the bulb was moved to another group from elsewhere.
     */
    public void setGroup(String group) {
        String oldGroup = this.group;
        this.group = group;
        for (LFXLightListener listener : copyOfListeners()) {
            listener.lightDidChangeGroup(this, oldGroup, group);
        }
    }

    private List<LFXLightListener> copyOfListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public String toString() {
        return "LFXLight{deviceID='" + deviceID + "', label='" + label + "', powerState=" + powerState + ", color=" + color + '}';
    }
}

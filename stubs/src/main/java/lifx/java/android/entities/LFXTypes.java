package lifx.java.android.entities;

/**
 * Stand-in for the LIFX Android SDK's LFXTypes: the power states of a bulb.
 */
public class LFXTypes {

    public enum LFXPowerState {
        ON,
        OFF
    }

    /**
     * Power state as the SDK reports it for one bulb; a single bulb is either on or off.
     */
    public enum LFXFuzzyPowerState {
        ON,
        OFF
    }
}

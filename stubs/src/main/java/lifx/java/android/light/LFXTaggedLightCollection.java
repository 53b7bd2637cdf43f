package lifx.java.android.light;

/**
 * Stand-in for the LIFX Android SDK's LFXTaggedLightCollection: the bulbs that carry one tag. The
 * stand-in's bulbs carry no tags, so none is ever reported.
 */
public class LFXTaggedLightCollection extends LFXLightCollection {
}

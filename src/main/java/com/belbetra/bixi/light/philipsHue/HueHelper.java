/*
 * Turns gesture codes arriving as strings into Philips Hue bridge commands for one light chosen
 * from the local database. managePhilipsHueAction cuts two substrings out of the incoming value
 * and connects to the last stored bridge. It then hands them to manageHue at once, or through the
 * listener in reCreateHueConnection when no bridge is selected yet. manageHue finds the current
 * light (identifier stored under "HUE_LIGHT", else position 0), matches it to a bulb in the bridge
 * cache and runs the action for the gesture: switching, flashing, colour, blinking or brightness.
 * The instance from getInstance keeps the last slider value, the blink on/off flag and the one
 * blink timer, so stopTimerTask ends a running blink before the toggle and colour actions.
 */
package com.belbetra.bixi.light.philipsHue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.utils.BixiConstants;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResourcesCache;
import com.philips.lighting.model.PHHueParsingError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class HueHelper {

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static HueHelper helper;
    /**
     * Last two-hex-digit slider value seen; -1 means none yet, so the first slide takes brightness
     * from the lamp instead of stepping it.
     */
    private int lastHueValue = -1;

    /**
     * On/off value the blink task flips on every tick; it is never reset, so a new blink starts
     * from whatever the previous one left.
     */
    private boolean state = false;
    private HueSharedPreferences prefs;
    /**
     * A non-null timerTask marks a running blink; stopTimerTask clears both fields so that only
     * one blink runs at a time.
     */
    private Timer timer;

    /**
     * Blink ticks are posted here so the flag flip and the bridge update run on the main thread
     * rather than the Timer thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerTask timerTask = null;

    Map<String, TimerTask> timerList = new HashMap<>();

    public static HueHelper getInstance() {

        if (helper == null) helper = new HueHelper();

        return helper;
    }

    /**
     * valueAction needs at least four characters or substring throws; for "ABCDEF", gestureUpDown
     * is "CD" and gesture is "CDEF", so only gesture keeps the last two characters that carry the
     * slider value.
     */
    public void managePhilipsHueAction(Context aContext, String valueAction) {

        String gestureUpDown = valueAction.substring(2, valueAction.length() - 2);
        String gesture = valueAction.substring(2, valueAction.length());

        prefs = HueSharedPreferences.getInstance(aContext.getApplicationContext());

        String lastUsername = prefs.getUsername();
        String lastIpAddress = prefs.getLastConnectedIPAddress();

        PHHueSDK phHueSDK = PHHueSDK.getInstance();

        PHAccessPoint accessPoint = new PHAccessPoint();
        accessPoint.setUsername(lastUsername);
        accessPoint.setIpAddress(lastIpAddress);

        if (phHueSDK != null) {

            // connect is only asked for when the stored access point is not connected; whether
            // manageHue runs now depends only on the selected bridge below.
            if (!phHueSDK.isAccessPointConnected(accessPoint)) {

                phHueSDK.connect(accessPoint);

            }

            if (phHueSDK.getSelectedBridge() != null) {

                manageHue(aContext, gestureUpDown, gesture, phHueSDK.getSelectedBridge());

            } else {

                // Without a selected bridge the gesture is deferred and replayed once a bridge
                // connects.
                reCreateHueConnection(aContext, gestureUpDown, gesture);

            }
        }
    }

    /**
     * Acts only on the bulb whose identifier equals the current light's uniqLongId; when no bulb
     * matches or there is no current light, nothing is sent.
     */
    private void manageHue(Context context, String gestureUpDown, String gesture, PHBridge bridge) {

        PHBridgeResourcesCache cache = bridge.getResourceCache();

        List<PHLight> lightBulbs = cache.getAllLights();

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("HUE_LIGHT", Context.MODE_PRIVATE);

        Light currentLight = null;

        // Falls back to the light at position 0 when no current light has been stored or the
        // stored one was deleted.
        if (sharedPref.getString("HUE_LIGHT_CURRENT", null) != null) {

            currentLight = DBManager.getLightByIdentifier(sharedPref.getString("HUE_LIGHT_CURRENT", null), LightType.HUE);

        }
        if (currentLight == null) {

            currentLight = DBManager.getLight(0, LightType.HUE);
        }

        // The switch happens before the loop, so the flashing below is applied to the newly
        // selected light.
        if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {

            currentLight = switchLight(currentLight, context);
        }

        // Last two characters as hex, used only by the up/down branch: "7F" parses to 127.
        String hexa = gesture.substring(gesture.length() - 2, gesture.length());

        for (PHLight light : lightBulbs) {

            Log.d("light", light.toString());

            if (currentLight != null && currentLight.uniqLongId != null) {

                if (currentLight.uniqLongId.equals(light.getIdentifier())) {

                    if (light.getLastKnownLightState() != null) {

                        if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {

                            // No continue follows, so the up/down check further down is still
                            // evaluated for this gesture.
                            handleHueLight(currentLight, currentLight.defaultColor, currentLight.colorTopBottom, currentLight.progressTopBottom, currentLight.actionTopBottom, bridge, light);

                        }

                        if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {

                            PHLightState lightState = new PHLightState();

                            Log.d("light", light.toString());
                            Log.d("current light", currentLight.toString());

                            // Four toggles, each after an 800 ms sleep on the calling thread,
                            // which blocks for about 3.2 s; an even count ends in the cached
                            // starting state (on: off, on, off, on).
                            for (int i = 0; i < 4; i++) {

                                try {

                                    TimeUnit.MILLISECONDS.sleep(800);

                                    // The first toggle starts from the cached state, each later one
                                    // flips the state sent before: the cache is not refreshed between
                                    // steps.
                                    if (i == 0 ? light.getLastKnownLightState().isOn() : lightState.isOn()) {

                                        lightState.setOn(false);

                                    } else {

                                        lightState.setOn(true);

                                    }

                                    bridge.updateLightState(light, lightState);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // An interrupt stops the flashing at whatever state was last
                                    // sent.
                                    break;
                                }
                            }

                            continue;
                        }

                        if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {

                            handleHueLight(currentLight, currentLight.defaultColor, currentLight.colorLeftRight, currentLight.progressLeftRight, currentLight.actionLeftRight, bridge, light);

                            continue;
                        }

                        if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {

                            handleHueLight(currentLight, currentLight.defaultColor, currentLight.colorRightLeft, currentLight.progressRightLeft, currentLight.actionRightLeft, bridge, light);

                            continue;
                        }

                        if (gestureUpDown.equals(BixiGattAttributes.UP_DOWN_VALUE)) {

                            PHLightState lightState = new PHLightState();

                            int intHexa = Integer.parseInt(hexa, 16);

                            // On the first slide lastHueValue becomes the current value, so
                            // neither branch below fires and the lamp's own brightness is sent
                            // back.
                            if (lastHueValue == -1) {

                                lastHueValue = intHexa;

                                currentLight.lastKnownBrightness = light.getLastKnownLightState().getBrightness();

                            }

                            // Each change moves one fixed step of 15.16 whatever the size of the
                            // jump, clamped to 0 through 254: 100 becomes 84.84 on a lower value
                            // and 115.16 on a higher one.
                            if (lastHueValue > intHexa) {

                                currentLight.lastKnownBrightness = (float) (currentLight.lastKnownBrightness - 15.16);

                                if (currentLight.lastKnownBrightness < 0)
                                    currentLight.lastKnownBrightness = 0;

                            } else if (lastHueValue < intHexa) {

                                currentLight.lastKnownBrightness = (float) (currentLight.lastKnownBrightness + 15.16);

                                if (currentLight.lastKnownBrightness > 254)
                                    currentLight.lastKnownBrightness = 254;

                            }

                            lastHueValue = intHexa;

                            // The stored brightness keeps its fraction; only the value sent to the
                            // bridge is truncated, e.g. 84.84 sends 84.
                            currentLight.update();

                            lightState.setBrightness((int) currentLight.lastKnownBrightness);

                            bridge.updateLightState(light, lightState);
                        }

                    }

                }

            }

        }

    }

    /**
     * Moves to the light at the next position, wrapping to position 0 when DBManager returns
     * nothing there; a gap in positions therefore also wraps. With no lights at all it returns
     * null and leaves the stored identifier unchanged.
     */
    private Light switchLight(Light currentLight, Context context) {

        if (currentLight != null) {

            currentLight = DBManager.getLight(currentLight.position + 1, LightType.HUE);
        }

        if (currentLight == null) {

            currentLight = DBManager.getLight(0, LightType.HUE);

            Log.d("currentLight", "null");

        }

        SharedPreferences sharedPref = context.getSharedPreferences("HUE_LIGHT", Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sharedPref.edit();

        if (currentLight != null) {

            // Storing the identifier makes manageHue pick this light on later gestures.
            e.putString("HUE_LIGHT_CURRENT", currentLight.uniqLongId);

            e.apply();
        }

        Log.d("the_list", DBManager.getListCondition(Light.class, Light_Table.isHue.eq(true)).toString());


        return currentLight;

    }

    /**
     * actionLight 3 toggles the lamp, 2 starts or stops blinking, and 1 sets the colour while the
     * lamp is on or blinking; any other value sends nothing. Every action sends the xy colour and
     * the brightness computed here.
     */
    private void handleHueLight(Light theLight, int defaultColor, int colorLight, int progressLight, int actionLight, PHBridge bridge, PHLight light) {

        PHLightState lightState = new PHLightState();

        float[] xy = getPHColor(defaultColor, colorLight, light.getModelNumber());

        lightState.setX(xy[0]);
        lightState.setY(xy[1]);

        Log.d("defaultColor", defaultColor + "");
        Log.d("actionLight", actionLight + "");
        Log.d("colorLight", colorLight + "");

        // progressLight is scaled by 2.54, so 50 gives 127 and 100 gives 254; zero or a negative
        // value means full brightness, 254.
        if (progressLight != 0 && progressLight > 0) {

            lightState.setBrightness((int) (progressLight * 2.54));

        } else {

            lightState.setBrightness(254);

        }

        // A running blink is stopped first. A lamp that was blinking is turned off and its flag
        // cleared; otherwise the cached on state is inverted.
        if (actionLight == 3) {

            stopTimerTask();
            Log.d("IS_BLINKING", theLight.isBlinking + "");

            if (theLight.isBlinking) {

                lightState.setOn(false);
                theLight.isBlinking = false;
                theLight.update();

            } else {

                if (light.getLastKnownLightState().isOn()) {

                    Log.d("handler", "ON");

                    lightState.setOn(false);

                } else {

                    Log.d("handler", "OFF");

                    lightState.setOn(true);

                }

            }

            bridge.updateLightState(light, lightState);

        } else if (actionLight == 2) {

            // Blinking does not call stopTimerTask here; blinkLight uses a running task to decide
            // whether to stop or start.
            blinkLight(theLight, lightState, bridge, light, xy);

        } else if (actionLight == 1) {

            // Stops any blink and acts only if the lamp is on or was blinking, so an off lamp gets
            // no colour change.
            stopTimerTask();
            if (light.getLastKnownLightState().isOn() || theLight.isBlinking) {

                Log.d("getLastKnownLightState", "The lamp is on");

                // If the lamp already shows the requested colour, the default colour is used
                // instead, so repeated presses alternate between the two. This is an exact float
                // comparison; a lamp whose state has no xy shows no colour yet.
                if (light.getLastKnownLightState().getX() != null && light.getLastKnownLightState().getY() != null
                        && light.getLastKnownLightState().getX().floatValue() == xy[0] && light.getLastKnownLightState().getY().floatValue() == xy[1]) {

                    xy = getPHColor(defaultColor, defaultColor, light.getModelNumber());

                    lightState.setX(xy[0]);
                    lightState.setY(xy[1]);

                }

                lightState.setOn(true);

                bridge.updateLightState(light, lightState);

                theLight.isBlinking = false;
                theLight.update();
            }
        }
    }

    /**
     * A call while a task runs stops it and leaves the lamp on; otherwise it starts a task whose
     * first tick is immediate. Nothing happens when the cached state is off and the light is not
     * marked blinking. Every tick reuses and changes the same lightState.
     */
    private void blinkLight(final Light theLight, final PHLightState lightState, final PHBridge bridge, final PHLight light, final float[] xy) {

        if (light.getLastKnownLightState().isOn() || theLight.isBlinking) {

            if (timerTask != null) {

                Log.d("blink", "timertask off");
                stopTimerTask();
                theLight.isBlinking = false;
                lightState.setOn(true);

                bridge.updateLightState(light, lightState);
            } else {

                Log.d("blink", "timertask ready");

                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Flipping the shared flag makes ticks alternate on and off.
                                state = !state;

                                lightState.setOn(state);
                                lightState.setX(xy[0]);
                                lightState.setY(xy[1]);

                                bridge.updateLightState(light, lightState);

                            }
                        });
                    }
                };
                // No delay and a 2000 ms period, so the lamp changes state every 2 s until
                // stopTimerTask.
                timer.schedule(timerTask, 0, 2000);

                theLight.isBlinking = true;

            }

            // Saves the changed isBlinking flag so that later toggle and colour actions see it.
            theLight.update();


        }
    }

    /**
     * A colour of 0 means unset and takes the default. Each palette constant maps to its RGB
     * triple, converted to xy for the lamp's model number. Every path assigns xy.
     */
    private float[] getPHColor(int defaultColor, int color, String modelNumber) {

        float[] xy = null;

        if (color == 0) {

            Log.d("color is 0", "so color = default");

            color = defaultColor;
        }

        // color is an ARGB int value
        switch (color) {

            case BixiConstants.ColorInt.BIXI_ORANGE:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_ORANGE_ARR[0], BixiConstants.ColorInt.BIXI_ORANGE_ARR[1], BixiConstants.ColorInt.BIXI_ORANGE_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_ORANGE_LIGHT:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_ORANGE_LIGHT_ARR[0], BixiConstants.ColorInt.BIXI_ORANGE_LIGHT_ARR[1], BixiConstants.ColorInt.BIXI_ORANGE_LIGHT_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_RED:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_RED_ARR[0], BixiConstants.ColorInt.BIXI_RED_ARR[1], BixiConstants.ColorInt.BIXI_RED_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_YELLOW:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_YELLOW_ARR[0], BixiConstants.ColorInt.BIXI_YELLOW_ARR[1], BixiConstants.ColorInt.BIXI_YELLOW_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_GREEN_LIGHT:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_GREEN_LIGHT_ARR[0], BixiConstants.ColorInt.BIXI_GREEN_LIGHT_ARR[1], BixiConstants.ColorInt.BIXI_GREEN_LIGHT_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_GREEN:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_GREEN_ARR[0], BixiConstants.ColorInt.BIXI_GREEN_ARR[1], BixiConstants.ColorInt.BIXI_GREEN_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_CYAN:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_CYAN_ARR[0], BixiConstants.ColorInt.BIXI_CYAN_ARR[1], BixiConstants.ColorInt.BIXI_CYAN_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_BLUE_LIGHT:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_BLUE_LIGHT_ARR[0], BixiConstants.ColorInt.BIXI_BLUE_LIGHT_ARR[1], BixiConstants.ColorInt.BIXI_BLUE_LIGHT_ARR[2], modelNumber);
                break;

            case BixiConstants.ColorInt.BIXI_BLUE:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_BLUE_ARR[0], BixiConstants.ColorInt.BIXI_BLUE_ARR[1], BixiConstants.ColorInt.BIXI_BLUE_ARR[2], modelNumber);
                break;

            // Any colour not in the palette, including an unset default, is shown as yellow.
            default:

                xy = PHUtilities.calculateXYFromRGB(BixiConstants.ColorInt.BIXI_YELLOW_ARR[0], BixiConstants.ColorInt.BIXI_YELLOW_ARR[1], BixiConstants.ColorInt.BIXI_YELLOW_ARR[2], modelNumber);
                break;

        }

        return xy;

    }

    /**
     * Registers a listener, then connects to the last stored bridge. The pending gesture is
     * replayed from onBridgeConnected; the listener removes itself when the bridge connects, asks
     * for authentication or an error comes, so each gesture is handled once at most.
     */
    private void reCreateHueConnection(final Context context, final String gestureUpDown, final String gesture) {

        final PHHueSDK phHueSDK = PHHueSDK.getInstance();

        // App and device names are set before connecting, for the bridge's whitelist entry.
        phHueSDK.setAppName("BixiBleApp");
        phHueSDK.setDeviceName(Build.MODEL);

        PHSDKListener listener = new PHSDKListener() {

            @Override
            public void onCacheUpdated(List<Integer> cacheNotifications, PHBridge bridge) {

            }

            @Override
            public void onBridgeConnected(PHBridge b, String username) {

                Log.d("PHSDKListener", "onBridgeConnected");
                // Unregistering first keeps a later reconnection from replaying this same gesture.
                phHueSDK.getNotificationManager().unregisterSDKListener(this);

                phHueSDK.setSelectedBridge(b);
                // Turns on the SDK heartbeat every 10 s for this bridge and records now as its
                // last heartbeat under the bridge IP.
                phHueSDK.enableHeartbeat(b, 10000);
                phHueSDK.getLastHeartbeat().put(b.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());

                // The deferred gesture is run against the bridge that just connected.
                manageHue(context, gestureUpDown, gesture, b);
            }

            @Override
            public void onAuthenticationRequired(PHAccessPoint accessPoint) {
                // When the bridge asks for authentication, the gesture is dropped.
                phHueSDK.getNotificationManager().unregisterSDKListener(this);

            }

            @Override
            public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {

            }

            @Override
            public void onError(int code, final String message) {
                Log.d("PHSDKListener", "onError");
                phHueSDK.getNotificationManager().unregisterSDKListener(this);

            }

            @Override
            public void onConnectionResumed(PHBridge bridge) {

            }

            @Override
            public void onConnectionLost(PHAccessPoint accessPoint) {
                Log.d("PHSDKListener", "onConnectionLost");
            }

            @Override
            public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {

                Log.d("PHSDKListener", "onParsingErrors");

            }
        };

        // Reads the same stored username and IP address as managePhilipsHueAction.
        prefs = HueSharedPreferences.getInstance(context.getApplicationContext());

        String lastUsername = prefs.getUsername();
        String lastIpAddress = prefs.getLastConnectedIPAddress();

        PHAccessPoint lastAccessPoint = new PHAccessPoint();
        lastAccessPoint.setIpAddress(lastIpAddress);
        lastAccessPoint.setUsername(lastUsername);

        // Registering before connect makes sure the connection callback reaches this listener.
        phHueSDK.getNotificationManager().registerSDKListener(listener);

        if (!phHueSDK.isAccessPointConnected(lastAccessPoint)) {

            phHueSDK.connect(lastAccessPoint);

        }

    }

    /**
     * Can be called when no blink runs; nulling both fields is what blinkLight's timerTask check
     * reads as no blink.
     */
    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}

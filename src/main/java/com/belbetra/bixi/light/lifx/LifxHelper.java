/*
 * Turns gesture codes into commands for one selected LIFX bulb on the local network. manageLifx
 * stores the context, connects the shared LIFX network context and loads the selected Light
 * record, then dispatches the gesture. Bottom-to-top moves to the next bulb and toggles power; the
 * three swipes run the action stored on the record for that direction; up/down steps the
 * brightness. Before a command the helper holds a full wake lock and a Wi-Fi multicast lock, which
 * the network and bulb callbacks release except during an up/down sequence. The same callbacks
 * copy the bulb's reported color and power into the Light record, which later gestures start from.
 */
package com.belbetra.bixi.light.lifx;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.service.BixiBroadcastEmetter;
import com.belbetra.bixi.utils.BixiConstants;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import lifx.java.android.client.LFXClient;
import lifx.java.android.entities.LFXHSBKColor;
import lifx.java.android.entities.LFXTypes;
import lifx.java.android.light.LFXLight;
import lifx.java.android.light.LFXTaggedLightCollection;
import lifx.java.android.network_context.LFXNetworkContext;

public class LifxHelper implements LFXNetworkContext.LFXNetworkContextListener, LFXLight.LFXLightListener {
    /**
     * Single shared instance returned by getInstance. Its state persists across gestures: the
     * selected light, the blink timer, both locks and the last step value.
     */
    private static LifxHelper helper;

    private Context mContext;

    private LFXNetworkContext localNetworkContext;

    /**
     * Repeating timer for blinking. A non-null timerTask is how blinkLight tells a running blink
     * from none.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True from an up/down gesture until the gesture string 000000000000 arrives. While it is
     * true, releaseWakeLock keeps both locks, so a run of brightness steps does not re-acquire
     * them.
     */
    private boolean isUpDownGesture = false;

    /**
     * Previous up/down step value parsed from the gesture. -1 means there is none yet, so the
     * first step becomes the baseline and leaves the brightness unchanged.
     */
    private int lastLifxValue = -1;

    private WifiManager.MulticastLock ml = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Main-thread handler. The blink timer posts its power toggles here, so they run on the main
     * looper and not on the timer thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isConnecting = false;

    private Light currentLight = null;

    /**
     * Creates the instance on the first call. mContext stays null until manageLifx sets it, so
     * manageLifx must run before any method that uses the context.
     */
    public static LifxHelper getInstance() {
        if (helper == null) {
            helper = new LifxHelper();
        }

        return helper;
    }

    /**
     * Fetches the shared local network context on every call. When it is not connected, it starts
     * connecting and registers this helper, whose network callbacks then release the locks.
     */
    private void connectToNetwork() {
        localNetworkContext = LFXClient.getSharedInstance(mContext).getLocalNetworkContext();
        if (!localNetworkContext.isConnected()) {
            isConnecting = true;
            localNetworkContext.connect();
            localNetworkContext.addNetworkContextListener(this);
        }
    }

    private void disconnectToNetwork() {
        localNetworkContext = LFXClient.getSharedInstance(mContext).getLocalNetworkContext();
        if (localNetworkContext.isConnected()) {
            localNetworkContext.disconnect();
        }
    }

    /**
     * Each lock is created and acquired only while its field is null, and neither counts
     * references. Repeated calls during a gesture sequence therefore hold one of each, and a
     * single release drops it.
     */
    private void acquireWakeLock() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        Log.d("WifiManager", "Create WakeLock");
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "lifx_wakelock_tag");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }

        // Acquire wifi multicast lock
        if (ml == null) {
            ml = wifi.createMulticastLock("lifx_tag");
            ml.setReferenceCounted(false);
            ml.acquire();
        }

    }

    /**
     * Releases both locks and clears their fields unless an up/down sequence is running. Clearing
     * the fields lets acquireWakeLock create fresh locks next time.
     */
    private void releaseWakeLock() {
        Log.d("WifiManager", "" + isUpDownGesture);
        if (!isUpDownGesture) {
            if (ml != null && ml.isHeld()) {
                Log.d("WifiManager", "Release WakeLock");

                ml.release();
                ml = null;
            }

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * The selected bulb id is read from preferences, falling back to the LIFX light at position 0
     * when none is stored or the stored one was deleted. currentLight stays null when neither
     * matches, and no action is then taken.
     */
    private void getCurrentLocalLight() {
        SharedPreferences sharedPref = mContext.getApplicationContext().getSharedPreferences("LFX_LIGHT", Context.MODE_PRIVATE);
        if (sharedPref.getString("LFX_LIGHT_CURRENT", null) != null) {
            currentLight = SQLite.select().from(Light.class).where(Light_Table.uniqID.eq(sharedPref.getString("LFX_LIGHT_CURRENT", null))).querySingle();
        }
        if (sharedPref.getString("LFX_LIGHT_CURRENT", null) == null || currentLight == null) {
            currentLight = DBManager.getLight(0, LightType.LIFX);
        }
    }

    /**
     * The gesture is valueAction without its first two characters. gestureUpDown also drops the
     * last two characters, and hexa keeps only those two, read as a hex step. For example, a
     * gesture ending in 0A gives hexa "0A" and a step of 10.
     */
    private void manageLifxAction(String valueAction, BixiBroadcastEmetter emetter) {

        String gestureUpDown = valueAction.substring(2, valueAction.length() - 2);
        String gesture = valueAction.substring(2, valueAction.length());
        String hexa = gesture.substring(gesture.length() - 2, gesture.length());

        Log.d("GESTURE", gesture);

        // This exact gesture ends an up/down sequence, so the next releaseWakeLock call can drop
        // the locks.
        if (gesture.equals("000000000000")) {
            isUpDownGesture = false;
        }

        if (currentLight != null) {
            acquireWakeLock();

            // Bottom-to-top first moves to the next light, so the bulb looked up below is the new
            // current one.
            if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {
                switchLight();
            }

            String id = currentLight.uniqID;
            Log.d("LIGHT_ID", "" + id);
            // The bulb is looked up among those the network context has discovered. If it is not
            // there, the record is not refreshed and the gesture falls to the reconnect branch
            // below.
            LFXLight lfxl = localNetworkContext.getAllLightsCollection().getLightWithDeviceID(id);
            if (lfxl != null) {
                lfxl.setAllowColorChangesFromCallback(false);
                // Registering as listener lets the color and power callbacks keep currentLight in
                // step with this bulb.
                lfxl.addLightListener(this);
                // Refreshes the stored color and power state from the bulb before acting, so
                // toggles and brightness steps start from its current values.
                if (lfxl.getColor() != null) {
                    currentLight.lastDistantKnownColor = lfxl.getColor().getHue();
                    currentLight.lastKnownBrightness = lfxl.getColor().getBrightness();
                    currentLight.lastKnownKelvin = lfxl.getColor().getKelvin();
                    currentLight.lastKnownSaturation = lfxl.getColor().getSaturation();
                }
                if (currentLight.lastKnownState != (lfxl.getPowerState() == LFXTypes.LFXPowerState.ON)) {
                    currentLight.lastKnownState = lfxl.getPowerState() == LFXTypes.LFXPowerState.ON;
                }

                currentLight.update();
            }


            if (lfxl != null && localNetworkContext.isConnected()) {
                if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {
                    // Four toggles 800 ms apart on the calling thread, 3.2 s in all. Each toggle
                    // sends the opposite of lastKnownState, which changes only when
                    // lightDidChangePowerState arrives for this bulb. How many passes actually
                    // flip the bulb therefore depends on callbacks arriving between sleeps. An
                    // interrupt ends the loop.
                    for (int i = 0; i < 4; i++) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(800);
                            changeLifxState(lfxl);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                } else if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {
                    // Each swipe passes the color, progress and action stored on the record for
                    // its direction, and handleLfxLight chooses by the action value.
                    handleLfxLight(currentLight.defaultColor, currentLight.colorTopBottom, currentLight.progressTopBottom, currentLight.actionTopBottom, lfxl);
                } else if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {
                    handleLfxLight(currentLight.defaultColor, currentLight.colorLeftRight, currentLight.progressLeftRight, currentLight.actionLeftRight, lfxl);
                } else if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {
                    handleLfxLight(currentLight.defaultColor, currentLight.colorRightLeft, currentLight.progressRightLeft, currentLight.actionRightLeft, lfxl);
                } else if (gestureUpDown.equals(BixiGattAttributes.UP_DOWN_VALUE)) {
                    isUpDownGesture = true;

                    Log.d("gesture", gestureUpDown);
                    Log.d("gesture", gesture);
                    Log.d("gesture", hexa);

                    // Throws NumberFormatException when the last two characters are not hex.
                    int integer = Integer.parseInt(hexa, 16);

                    if (lfxl.getColor() != null) {
                        if (lastLifxValue == -1) {
                            lastLifxValue = integer;
                        }

                        // A smaller step than last time dims by brightness divided by step: at 0.8
                        // with step 4 the result is 0.8 - 0.2 = 0.6. A step of 0 skips the change,
                        // and the result is clamped at 0.
                        if (lastLifxValue > integer) {
                            if (integer != 0) {
                                currentLight.lastKnownBrightness = (currentLight.lastKnownBrightness - (currentLight.lastKnownBrightness / integer));
                            }

                            if (currentLight.lastKnownBrightness < 0.0f) {
                                currentLight.lastKnownBrightness = 0.0f;
                            }

                        } else if (lastLifxValue < integer) {
                            int divider = 25 - integer;
                            if (divider != 0) {
                                currentLight.lastKnownBrightness = (currentLight.lastKnownBrightness + ((1.0f - currentLight.lastKnownBrightness) / divider));
                            }

                            if (currentLight.lastKnownBrightness > 1.0f) {
                                currentLight.lastKnownBrightness = 1.0f;
                            }

                        }

                        // Only the brightness differs from the stored values; hue, saturation and
                        // kelvin come from the record.
                        LFXHSBKColor color = LFXHSBKColor.getColor(currentLight.lastDistantKnownColor, currentLight.lastKnownSaturation, currentLight.lastKnownBrightness, (int) currentLight.lastKnownKelvin);
                        Log.d("VALUE INTEGER", "" + integer);
                        if (lfxl.getColor() != null) {
                            Log.d("VALUE foreign", "" + lfxl.getColor().getBrightness());
                        }
                        Log.d("VALUE localbrightness", "" + currentLight.lastKnownBrightness);
                        currentLight.update();

                        lfxl.setColor(color);


                        // Kept as the baseline for the next step's comparison.
                        lastLifxValue = integer;
                    }

                } else {
                    // No command goes out, so no bulb callback comes to release the locks.
                    releaseWakeLock();
                }
            } else {

                // Reached when the bulb was not discovered or the context is not connected. The
                // locks are released, a reconnect starts and the user sees a toast; this gesture
                // is not retried.
                releaseWakeLock();

                connectToNetwork();

                    emetter.broadcastToast("Connection lost - Please check your LIFX Connection");

            }
        }


    }

    /**
     * Entry point for each gesture. The order matters: connectToNetwork and getCurrentLocalLight
     * need mContext, and manageLifxAction needs localNetworkContext and currentLight.
     */
    public void manageLifx(String valueAction, Context context, BixiBroadcastEmetter emetter) {
        mContext = context;
        connectToNetwork();
        getCurrentLocalLight();

        manageLifxAction(valueAction, emetter);
    }

    /**
     * Cycles through LIFX lights by position and wraps to position 0 after the last one. The new
     * selection is saved only when a light exists at the next position; otherwise the current light
     * stays selected.
     */
    private void switchLight() {
        if (currentLight != null) {
            Light previous = currentLight;
            SharedPreferences sharedPref = mContext.getSharedPreferences("LFX_LIGHT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            List<Light> list = DBManager.getListCondition(Light.class, Light_Table.isLifx.eq(true));

            // With three LIFX lights and the current one at position 2, size equals 3, so position
            // 0 is chosen; otherwise the next position is requested.
            if (list != null && list.size() == currentLight.position + 1) {
                currentLight = DBManager.getLight(0, LightType.LIFX);

            } else {
                currentLight = DBManager.getLight(currentLight.position + 1, LightType.LIFX);


            }

            if (currentLight != null) {
                editor.putString("LFX_LIGHT_CURRENT", currentLight.uniqID);
                editor.apply();
            } else {
                currentLight = previous;
            }


        }
    }

    /**
     * Decides from the stored state, not from the bulb's reported state, which is only logged.
     */
    private void changeLifxState(LFXLight light) {
        Log.d("changeLifxState", light.getPowerState().toString());
        Log.d("changeLifxState", String.valueOf(currentLight.lastKnownState));
        if (currentLight.lastKnownState) {
            light.setPowerState(LFXTypes.LFXPowerState.OFF);
        } else {
            light.setPowerState(LFXTypes.LFXPowerState.ON);
        }
    }

    /**
     * Action 3 stops any blink, then turns the bulb off if it was blinking or else toggles its
     * power. Action 2 starts or stops blinking, and 1 stops any blink and sets the color. Any
     * other value sends nothing and releases the locks.
     */
    private void handleLfxLight(int defaultColor, int colorLight, int progressLight, int actionLight, LFXLight light) {
        if (currentLight != null) {

            Log.d("LIFX", "handle action");

            if (actionLight == 3) { //blinking
                stopTimerTask();
                Log.d("handleL_currentLight", "" + currentLight.lastKnownState);
                Log.d("handleL_currentLight", "" + light.getPowerState());
                Log.d("handleL_currentLight", "" + light.getFuzzyPowerState());
                Log.d("IS_BLINKING", "" + currentLight.isBlinking);
                if (currentLight.isBlinking) {

                    light.setPowerState(LFXTypes.LFXPowerState.OFF);
                    currentLight.lastKnownState = false;
                    currentLight.isBlinking = false;
                } else {
                    changeLifxState(light);
                }

                currentLight.update();
            } else if (actionLight == 2) {
                blinkLight(light, colorLight, defaultColor);
            } else if (actionLight == 1) {
                stopTimerTask();
                changeLifxColor(light, colorLight, defaultColor);
            } else {
                releaseWakeLock();
            }
        }
    }

    private void blinkLight(final LFXLight light, int colorLight, int defaultColor) {
        Log.d("CURRENT STATE", light.getPowerState().toString());
        Log.d("CURRENT STATE BLINK", "" + currentLight.isBlinking);
        Log.d("CURRENT STATE BLINK", "" + currentLight.lastKnownState);

        if (currentLight != null) {
            // A blink starts or stops only while the bulb is on or already blinking. An off bulb
            // gets nothing and the locks are released.
            if (currentLight.lastKnownState || currentLight.isBlinking) {
                // A live task means a blink is running, so this call stops it and leaves the bulb
                // on.
                if (timerTask != null) {
                    stopTimerTask();
                    light.setPowerState(LFXTypes.LFXPowerState.ON);
                    currentLight.isBlinking = false;
                    currentLight.lastKnownState = true;
                } else {
                    // Hue comes from the gesture color with saturation fixed at 0.5. The bulb's
                    // brightness and kelvin, as last known in the record, are kept.
                    light.setColor(LFXHSBKColor.getColor(getLifxColor(colorLight), 0.5f, currentLight.lastKnownBrightness, (int) currentLight.lastKnownKelvin));
                    timer = new Timer();
                    timerTask = new

                            TimerTask() {
                                @Override
                                public void run() {
                                    // Each tick posts a toggle to the main thread, flipping the
                                    // bulb's reported power state once a second, starting at once.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (light.getPowerState() == LFXTypes.LFXPowerState.ON) {
                                                light.setPowerState(LFXTypes.LFXPowerState.OFF);

                                            } else {
                                                light.setPowerState(LFXTypes.LFXPowerState.ON);

                                            }
                                        }
                                    });
                                }
                            };
                    timer.schedule(timerTask, 0, 1000);
                    currentLight.isBlinking = true;
                }

                currentLight.update();
            } else {
                releaseWakeLock();
            }
        }
    }

    /**
     * Sets the color only while the bulb is on or blinking, and turns it on first. The caller has
     * already stopped any blink timer, and isBlinking is cleared here to match.
     */
    private void changeLifxColor(LFXLight light, int color, int defaultColor) {
        if (light.getColor() != null) {
            Log.d("getLifxColor saturation", "" + light.getColor().getSaturation());
            Log.d("getLifxColor brightness", "" + light.getColor().getBrightness());
            Log.d("getLifxColor Kelvin", "" + light.getColor().getKelvin());
        }
        Log.d("getLifxColor state", "" + light.getPowerState().name());
        Log.d("getLifxColor is ON", "" + light.getPowerState().equals(LFXTypes.LFXPowerState.ON));
        if (currentLight != null) {

            if (currentLight.lastKnownState || currentLight.isBlinking) {
                light.setPowerState(LFXTypes.LFXPowerState.ON);
                currentLight.lastKnownState = true;

                // Repeating the stored color reverts to the default color.
                if (currentLight.lastKnownColor == color) {  // same color : back to the default one
                    light.setColor(LFXHSBKColor.getColor(getLifxColor(defaultColor), 0.5f, currentLight.lastKnownBrightness, (int) currentLight.lastKnownKelvin));
                    currentLight.lastKnownColor = defaultColor;

                    Log.d("NOT same color here", "back to the default one");
                } else {
                    light.setColor(LFXHSBKColor.getColor(getLifxColor(color), 0.5f, currentLight.lastKnownBrightness, (int) currentLight.lastKnownKelvin));
                    currentLight.lastKnownColor = color;

                    Log.d("SAME color here", "" + color);
                }

                currentLight.isBlinking = false;
                currentLight.update();
            } else {
                releaseWakeLock();
            }
        }

    }

    // Maps an app color value to a LIFX hue in degrees
    private float getLifxColor(int colorLight) {
        float hue;
        switch (colorLight) {
            case BixiConstants.ColorInt.BIXI_BLUE:
                Log.d("getLifxColor", "BIXI_BLUE");
                hue = 240.0f;
                break;
            case BixiConstants.ColorInt.BIXI_BLUE_LIGHT:
                Log.d("getLifxColor", "BIXI_BLUE_LIGHT");
                hue = 200.0f;
                break;
            case BixiConstants.ColorInt.BIXI_CYAN:
                Log.d("getLifxColor", "BIXI_CYAN");
                hue = 180.0f;
                break;
            case BixiConstants.ColorInt.BIXI_GREEN:
                Log.d("getLifxColor", "BIXI_GREEN");
                hue = 130.0f;
                break;
            case BixiConstants.ColorInt.BIXI_GREEN_LIGHT:
                Log.d("getLifxColor", "BIXI_GREEN_LIGHT");
                hue = 100.0f;
                break;
            case BixiConstants.ColorInt.BIXI_ORANGE:
                Log.d("getLifxColor", "BIXI_ORANGE");
                hue = 20.0f;
                break;
            case BixiConstants.ColorInt.BIXI_ORANGE_LIGHT:
                Log.d("getLifxColor", "BIXI_ORANGE_LIGHT");
                hue = 40.0f;
                break;
            case BixiConstants.ColorInt.BIXI_RED:
                Log.d("getLifxColor", "BIXI_RED");
                hue = 360.0f;
                break;
            // Any value not listed above also gets this hue.
            default:
                Log.d("getLifxColor", "BIXI_YELLOW");
                hue = 60.0f;
                break;
        }

        return hue;

    }

    /**
     * Clears both fields after cancelling; blinkLight relies on a null timerTask to start a new
     * blink next time.
     */
    private void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The network callbacks only release the locks, subject to the up/down rule in
     * releaseWakeLock.
     */
    @Override
    public void networkContextDidConnect(LFXNetworkContext lfxNetworkContext) {
        Log.d("HELP LFXNetworkContext", "networkContextDidConnect");
        isConnecting = false;

        releaseWakeLock();
    }

    @Override
    public void networkContextDidDisconnect(LFXNetworkContext lfxNetworkContext) {
        Log.d("HELP LFXNetworkContext", "networkContextDidDisconnect");
        isConnecting = false;
        releaseWakeLock();
    }

    @Override
    public void networkContextDidAddTaggedLightCollection(LFXNetworkContext lfxNetworkContext, LFXTaggedLightCollection lfxTaggedLightCollection) {
        Log.d("HELP LFXNetworkContext", "networkContextDidAddTaggedLightCollection");
        releaseWakeLock();
    }

    @Override
    public void networkContextDidRemoveTaggedLightCollection(LFXNetworkContext lfxNetworkContext, LFXTaggedLightCollection lfxTaggedLightCollection) {
        Log.d("HELP LFXNetworkContext", "networkContextDidRemoveTaggedLightCollection");
        releaseWakeLock();
    }

    @Override
    public void lightDidChangeGroup(LFXLight lfxLight, String s, String s1) {
        // Unlike the light callbacks below, this one is not filtered by device.
        Log.d("HELP LFXLight", "lightDidChangeGroup");
        releaseWakeLock();
    }

    @Override
    public void lightDidChangeLabel(LFXLight lfxLight, String s) {
        // Light callbacks write into currentLight only when its own bulb fired them.
        if (currentLight == null || !lfxLight.getDeviceID().equals(currentLight.uniqID)) return;
        currentLight.name = s;
        currentLight.update();
        Log.d("HELP LFXLight", "lightDidChangeLabel");
        releaseWakeLock();
    }

    @Override
    public void lightDidChangeColor(LFXLight lfxLight, LFXHSBKColor lfxhsbkColor) {
        if (currentLight == null || !lfxLight.getDeviceID().equals(currentLight.uniqID)) return;
        // Stored so the next brightness step and color change reuse this bulb's saturation,
        // brightness and kelvin.
        currentLight.lastDistantKnownColor = lfxhsbkColor.getHue();
        currentLight.lastKnownBrightness = lfxhsbkColor.getBrightness();
        currentLight.lastKnownKelvin = lfxhsbkColor.getKelvin();
        currentLight.lastKnownSaturation = lfxhsbkColor.getSaturation();
        currentLight.update();

        Log.d("HELP LFXLight", "lightDidChangeColor");
        releaseWakeLock();
    }

    @Override
    public void lightDidChangePowerState(LFXLight lfxLight, LFXTypes.LFXPowerState lfxPowerState) {
        if (currentLight == null || !lfxLight.getDeviceID().equals(currentLight.uniqID)) return;
        Log.d("HELP LFXLight", "lightDidChangePowerState : " + currentLight.lastKnownState);
        Log.d("HELP LFXLight", "lightDidChangePowerState : " + lfxPowerState.toString());
        Log.d("HELP LFXLight", "lightDidChangePowerState : " + lfxLight.getPowerState().toString());
        Log.d("HELP LFXLight", "lightDidChangePowerState : " + lfxLight.getFuzzyPowerState().toString());

        // changeLifxState and the action branches read this stored state to choose on or off.
        currentLight.lastKnownState = lfxPowerState == LFXTypes.LFXPowerState.ON;
        currentLight.update();
        releaseWakeLock();
    }
}

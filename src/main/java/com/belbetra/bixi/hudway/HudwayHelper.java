/*
 * Turns a gesture value string from the device into a broadcast command for the head-up display
 * app, or starts the voice assistant. One shared instance keeps the last brightness reading
 * between calls, so up/down commands come from comparing each new reading with the one before.
 * manageHudway chooses the command and always ends with a broadcast of the intent it built.
 */
package com.belbetra.bixi.hudway;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belbetra.bixi.utils.BixiGattAttributes;

public class HudwayHelper {

    private static HudwayHelper helper;

    private static final String BIXI_COMMAND_BACK = "com.hudway.glass.command_back";
    private static final String BIXI_COMMAND_ENTER = "com.hudway.glass.command_enter";
    private static final String BIXI_COMMAND_UP = "com.hudway.glass.command_brightness_up";
    private static final String BIXI_COMMAND_DOWN = "com.hudway.glass.command_brightness_down";
    private static final String BIXI_COMMAND_RIGHT = "com.hudway.glass.command_right";
    private static final String BIXI_COMMAND_LEFT = "com.hudway.glass.command_left";
    private static final String BIXI_COMMAND_HUD = "com.hudway.glass.command_hud";

    /**
     * A value of -1 means no reading yet; parsed readings are two hex digits, so they fall between
     * 0 and 255 and can never equal it.
     */
    private int lastBrightnessValue = -1;

    /**
     * Created lazily on first call; callers must share this instance so the brightness history
     * carries over between gestures.
     */
    public static HudwayHelper getInstance() {
        if (helper == null) {
            helper = new HudwayHelper();
        }
        return helper;
    }

    public void manageHudway(Context context, String valueAction) {

        Intent intent = new Intent();

        // valueAction needs at least four characters, or the substrings below throw; for "AB0105",
        // gesture is "0105", gestureUpDown is "01" and hexa is "05".
        String gesture = valueAction.substring(2, valueAction.length());

        String gestureUpDown = valueAction.substring(2, valueAction.length() - 2);

        String hexa = gesture.substring(gesture.length() - 2, gesture.length());


        if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {

            Log.d("manageHudway", BIXI_COMMAND_ENTER);

            intent.setAction(BIXI_COMMAND_ENTER);

        } else if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {

            Log.d("manageHudway", BIXI_COMMAND_RIGHT);

            intent.setAction(BIXI_COMMAND_RIGHT);

        } else if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {

            // Starting an activity from a context that may not be an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intentSpeech = new Intent("android.intent.action.VOICE_ASSIST");

            intentSpeech.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intentSpeech);

        } else if (gesture.equals(BixiGattAttributes.R2L_VALUE) || gesture.equals(
                BixiGattAttributes.B2T_VALUE)) {

            Log.d("manageHudway", BIXI_COMMAND_BACK);

            intent.setAction(BIXI_COMMAND_BACK);

        } else if (gestureUpDown.equals(BixiGattAttributes.UP_DOWN_VALUE)) {

            // The last two characters are read as hex, so "7F" gives 127.
            int brightnessValue = Integer.parseInt(hexa, 16);

            // The first reading only sets the baseline; it equals itself, so no command is set for
            // it.
            if (lastBrightnessValue == -1) {

                lastBrightnessValue = brightnessValue;

            }

            // A lower reading sends brightness down and a higher one sends it up; an equal reading
            // sets no action.
            if (lastBrightnessValue > brightnessValue) {

                intent.setAction(BIXI_COMMAND_DOWN);

                Log.d("manageHudway", BIXI_COMMAND_DOWN);

            } else if (lastBrightnessValue < brightnessValue) {

                intent.setAction(BIXI_COMMAND_UP);

                Log.d("manageHudway", BIXI_COMMAND_UP);

            }

            // Remember this reading so the next call compares against it.
            lastBrightnessValue = brightnessValue;

        }

        context.sendBroadcast(intent);

    }

    /**
     * Broadcasts the HUD toggle command as its own intent, separate from manageHudway.
     */
    private static void sendFlipAction(Context context) {
        Log.d("manageHudway", BIXI_COMMAND_HUD);

        Intent intentFlip = new Intent();
        intentFlip.setAction(BIXI_COMMAND_HUD);
        context.sendBroadcast(intentFlip);
    }

}

/*
 * Routes each gesture notification to the helper for one target profile. The notification is a hex
 * string: its first two characters pick the profile and the rest is the gesture. manageAction is
 * the entry point. It refreshes the cached broadcast emitter and the stored context, branches on
 * the prefix, then plays the profile's spoken name if the gesture is a double tap. The up/down
 * level pair (old, current) is shared across profiles and calls. Both the Bose and drive-mode
 * branches advance it through updateUpDownValues before it is used. A prefix with no branch is
 * only logged in a formatted form.
 */
package com.belbetra.bixi.service;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;

import com.belbetra.bixi.R;
import com.belbetra.bixi.bose.BoseHelper;
import com.belbetra.bixi.drivemode.DriveModeHelper;
import com.belbetra.bixi.goPro.manager.GoProControlManager;
import com.belbetra.bixi.helper.MusicHelper;
import com.belbetra.bixi.http.HttpHelper;
import com.belbetra.bixi.hudway.HudwayHelper;
import com.belbetra.bixi.ifttt.IFTTTHelper;
import com.belbetra.bixi.light.lifx.LifxHelper;
import com.belbetra.bixi.light.philipsHue.HueHelper;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.phone.PhoneHelper;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.MediaPlayerUtil;

import java.math.BigInteger;

public class FunctionHelper {
    private static final String TAG = FunctionHelper.class.getSimpleName();

    /**
     * Latest up/down level parsed from a notification; old holds the one before it. old being null
     * means no level has been read yet.
     */
    private BigInteger current;
    private BigInteger old = null;

    private TextToSpeech tts;

    private Context context;
    private BixiBroadcastEmetter mBrEmetter = null;

    /**
     * Maps a two-character profile prefix to a raw audio clip. The String switch is
     * case-sensitive, so "0a" or any unlisted prefix falls to the unknown-profile clip.
     */
    private int getSpeechResource(String token){
        int resource;

        switch (token) {
            case "07":
                resource = R.raw.phone_profile;
                break;
            case "02":
                resource = R.raw.music_profile;
                break;
            case "05":
                resource = R.raw.gopro_profile;
                break;
            case "06":
                resource = R.raw.philips_hue_profile;
                break;
            case "08":
                resource = R.raw.selfie_profile;
                break;
            case "09":
                resource = R.raw.http_profile;
                break;
            case "10":
                resource = R.raw.drivemode_profile;
                break;
            case "0A":
                resource = R.raw.lifx_profile;
                break;
            case "0B":
                resource = R.raw.bose_profile;
                break;
            case "0E":
                resource = R.raw.hudway_profile;
                break;
            case "0F":
                resource = R.raw.ifttt_profile;
                break;
            default:
                resource = R.raw.unknow_profile;
                break;
        }
        return resource;
    }

    /**
     * Plays a 150 ms intercept tone on the notification stream at maximum volume.
     */
    private void generateTone() {
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneG.startTone(ToneGenerator.TONE_CDMA_INTERCEPT, 150);
    }

    private void playProfile(int resource){
        MediaPlayerUtil.play(context, resource);
    }

    /**
     * valueAction needs at least two characters, or the substring calls below throw; the Bose
     * branch and manageOtherAction need longer input still.
     */
    void manageAction(BixiBean bixi,Context aContext, String valueAction) {

        Log.d(TAG, "manageAction action=" + valueAction);
        // The emitter is rebuilt only when the caller's context differs, so repeated calls with
        // the same context reuse one instance.
        if (mBrEmetter == null || mBrEmetter.getContext() != aContext) {
            mBrEmetter = new BixiBroadcastEmetter(aContext);
        }
        String valueDebug = "";
        // Strips the profile prefix; for example "02ABCD" gives gesture "ABCD".
        String gesture = valueAction.substring(2, valueAction.length());
        // Stored before dispatch so playProfile below uses the context of this call.
        setContext(aContext);
        if(valueAction.startsWith("10")){
            valueDebug = "DRIVE : ";
            manageDrivemode(aContext, valueAction);

        } else if (valueAction.startsWith("07")) {
            valueDebug = "CALL : ";
            PhoneHelper.getInstance().managePhoneAction(aContext, valueAction);

        } else if (valueAction.startsWith("02")) {
            valueDebug = "MUSIC : ";
            MusicHelper.getInstance().manageMusicAction(aContext, valueAction);

        } else if (valueAction.startsWith("05")) {
            valueDebug = "GOPRO : ";
            manageGoProAction(bixi, valueAction);

        } else if (valueAction.startsWith("06")) {
            valueDebug = "HUE : ";
            HueHelper.getInstance().managePhilipsHueAction(aContext, valueAction);
        } else if (valueAction.startsWith("0A")) {
            valueDebug = "LIFX : ";
            LifxHelper.getInstance().manageLifx(valueAction,aContext,mBrEmetter);

        }else if (valueAction.startsWith("0B")) {
            valueDebug = "BOSE : ";
            // Drops both the prefix and the last two characters, which hold the level digits. With
            // fewer than four characters, substring throws.
            String gestureUpDown = valueAction.substring(2, valueAction.length()-2);
            // Runs before BoseHelper so that it receives the pair that includes this reading. Only
            // an up/down gesture carries a level.
            if (gestureUpDown.equals(BixiGattAttributes.UP_DOWN_VALUE)) {
                updateUpDownValues(gesture);
            }
            // The pair is passed even when this gesture is not up/down. It may then hold values
            // from an earlier Bose or drive-mode reading, or nulls if no level was ever read.
            BoseHelper.getInstance().manageBose(aContext,gesture, gestureUpDown, this.old, this.current);
        } else if (valueAction.startsWith("0E")) {
            valueDebug = "HUDWAY : ";
            HudwayHelper.getInstance().manageHudway(aContext, valueAction);
        }
        else if (valueAction.startsWith("0F")) {
            valueDebug = "IFTTT : ";
            IFTTTHelper.manageGesture(aContext, gesture);
        }
        else if (valueAction.startsWith("09")) {
            valueDebug = "HTTP : ";
            HttpHelper.getInstance().manageHttpAction(aContext, valueAction);
        }
        else {
            manageOtherAction(aContext, valueAction);
        }

        // Announce the active profile on double tap
        if (gesture.equals(BixiGattAttributes.DT_VALUE)) {
            // The spoken name is chosen from the prefix alone, so every profile, including the
            // fallback branch, gets an announcement.
            playProfile(getSpeechResource(valueAction.substring(0, 2)));
        }
        // The label comes from the suffix of the full value, so it does not depend on which branch
        // ran.
        valueDebug += getActionStr(valueAction);
        Log.d("FunctionHelper", "Value debug: " + valueDebug);

    }


    /**
     * Parses the last two characters as a hex level from 0 to 255. The first reading sets both
     * fields to the same value, so the first comparison is always equal. For example, readings
     * "40" then "48" give old=current=64, then old=64 and current=72. Non-hex digits raise
     * NumberFormatException.
     */
    private void updateUpDownValues(String gesture) {
        String hexa = gesture.substring(gesture.length()-2, gesture.length());
        if(old == null) {
            this.current = new BigInteger(hexa, 16);
            this.old = new BigInteger(hexa, 16);
        }else {
            this.old = this.current;
            this.current = new BigInteger(hexa, 16);
        }
    }

    /**
     * Suffixes are tested in a fixed order and the first match wins, so overlapping suffix
     * constants resolve to the earlier label.
     */
    private static String getActionStr(String value) {

        String str = "unknown gesture : " + value;

        if (value.endsWith(BixiGattAttributes.L2R_VALUE)) {
            str = "Left to Right";
        } else if (value.endsWith(BixiGattAttributes.R2L_VALUE)) {
            str = "Right to Left";
        } else if (value.endsWith(BixiGattAttributes.B2T_VALUE)) {
            str = "Bottom to Top";
        } else if (value.endsWith(BixiGattAttributes.T2B_VALUE)) {
            str = "Top to Bottom";
        } else if (value.endsWith(BixiGattAttributes.UP_VALUE)) {
            str = "UP";
        } else if (value.endsWith(BixiGattAttributes.DOWN_VALUE)) {
            str = "DOWN";
        } else if (value.endsWith(BixiGattAttributes.DT_VALUE)) {
            str = "Double tap" ;
        }
        return str;
    }


    /**
     * Only logs; nothing is dispatched. The last ten characters are read, so input shorter than
     * ten throws.
     */
    private void manageOtherAction(Context aContext, String valueAction) {

        Log.d(TAG, "manageOtherAction-Check Notification** onCharacteristicChanged firs value : " + valueAction);
        int valueStringLength = valueAction.length();
        String indicatorPart = valueAction.substring(valueStringLength - 10, valueStringLength);
        Log.d(TAG, "manageOtherAction-Check Notification** onCharacteristicChanged valueStringHexa : " + valueAction);
        Log.d(TAG, "manageOtherAction-Check Notification onCharacteristicChanged length : " + valueStringLength + " **indicatorPart:  " + indicatorPart);

        String utilValue;
        if (indicatorPart.equals("FFFFFFFFFF")) {

            // This branch also needs at least 16 characters. It splits them into four groups of
            // four for the log line.
            utilValue = valueAction.substring(0, 16);
            String firstSequence = utilValue.substring(0, 4);
            String secondSequence = utilValue.substring(4, 8);
            String thirdSequence = utilValue.substring(8, 12);
            String fourthSequence = utilValue.substring(12, 16);
            utilValue = firstSequence + " * " + secondSequence + " * " + thirdSequence + " * " + fourthSequence;
            Log.d(TAG, "manageOtherAction-Check Notification onCharacteristicChanged utilValue : " + utilValue);
        } else {
            // Otherwise the first 32 characters are split into four groups of eight, with a
            // trailing separator; shorter values are logged unchanged.
            if (valueAction.length() >= 32) {
                utilValue = valueAction.substring(0, 32);
                String firstSequence = utilValue.substring(0, 8);
                String secondSequence = utilValue.substring(8, 16);
                String thirdSequence = utilValue.substring(16, 24);
                String fourthSequence = utilValue.substring(24, 32);
                utilValue = firstSequence + " * " + secondSequence + " * " + thirdSequence + " * " + fourthSequence + " * ";
            } else
                utilValue = valueAction;
            Log.d(TAG, "manageOtherAction-Check Notification onCharacteristicChanged utilValue : " + utilValue);
        }
    }

    private void manageGoProAction(BixiBean bixi, String valueAction) {
        // The gesture is broadcast before matching, so it goes out even when no camera command
        // below applies.
        mBrEmetter.broadcastGestureGoPro(bixi,valueAction);
        Log.d(TAG, "manageGoProAction = " + valueAction);
        String gesture = valueAction.substring(2, valueAction.length());
        // Gestures are matched by exact equality on everything after the prefix. A gesture with
        // extra characters matches none of the branches.
        if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {
            GoProControlManager.getInstance().setPhotoMode(bixi);
        } else if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {
            GoProControlManager.getInstance().setVideoMode(bixi);
        } else if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {
            GoProControlManager.getInstance().doOnAction(bixi);
        } else
        if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {
            GoProControlManager.getInstance().setBurstMode(bixi);
        }
    }

    private void manageDrivemode(Context aContext, String valueAction) {
        // Initialises lazily with the application context, which this code casts to Application.
        if(!DriveModeHelper.isInit()) {
            DriveModeHelper.init((Application) aContext.getApplicationContext());
        }
        String gesture = valueAction.substring(2, valueAction.length());
        // Same slicing as the Bose branch: the level digits are removed so the up/down marker can
        // be compared on its own.
        String gestureUpDown = valueAction.substring(2, valueAction.length()-2);
        if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {
            DriveModeHelper.keyEvent(KeyEvent.KEYCODE_DPAD_DOWN); // MOVE CURSOR DOWN

        } else if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {
            // start() runs before menuToggle() each time this gesture arrives.
            DriveModeHelper.start();
            DriveModeHelper.menuToggle(); // DIFFERENT MENU DISPLAY

        } else if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {
            DriveModeHelper.keyEvent(KeyEvent.KEYCODE_ENTER); // SELECT THE ITEM

        } else if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {
            DriveModeHelper.keyEvent(KeyEvent.KEYCODE_BACK); // GO BACK

        } else if (gestureUpDown.equals(BixiGattAttributes.UP_DOWN_VALUE)){
            // The shared level pair is advanced here. A Bose reading in between therefore changes
            // which value counts as old.
            updateUpDownValues(gesture);
            // For example, old 64 and current 72 raises the volume; equal levels, as on the first
            // reading, change nothing.
            if(current.compareTo(old) == 1){
                DriveModeHelper.volumeUp();
            }else if (current.compareTo(old) == -1){
                DriveModeHelper.volumeDown();
            }else{
                Log.d("DriveModeHelper", "volumeNeutral drivemode");
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context mContext) {
        this.context = mContext;
    }
}

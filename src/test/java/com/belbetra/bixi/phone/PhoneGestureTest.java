/*
 * Drives phone actions through swipe gestures from a connected device and checks what the phone
 * system sees. Each test writes gesture slots into the PREF_PROFILE_USER preferences as the set-up
 * screen does, sends a gesture, and then reads the recorded call intent, sent SMS, audio mode,
 * call-state listeners and played sounds. Call states are fed in by setting the telephony state
 * and sending the PHONE_STATE broadcast together. Action numbers 1 to 5 map here to call, text,
 * hang up with a message, answer, and voice assistant.
 */
package com.belbetra.bixi.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneGestureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fills with one shadow per MediaPlayer the app creates, in creation order, so sounds() can
     * list what was played.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private BixiDevice device;

    @Before
    public void connectWithPhoneProfile() {
        // The last sent SMS is cleared first, so sms() returns null until the app sends one; the
        // unset-slot test relies on that.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Every media source reports a duration of 1000 ms and no preparation delay, so sounds can
        // be prepared and played without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The two connection values are in the reverse order from the other tests, which connect
        // with the same pair.
        device = BleTestHelper.connectedDevice("0702000000000000", "0201151613141718");
    }

    @Test
    public void gesturesCallTextHangUpAnswerAndAskTheAssistant() throws Exception {
        // Action key is chosen by swipe and number by end side: this writes
        // PREF_PARAM_ACTION_RIGHT_LEFT = 1 and PREF_PARAM_PHONE_LEFT = +15550101, and the
        // RIGHT_TO_LEFT gesture below reads both.
        slot("RIGHT_LEFT", "LEFT", 1, "+15550101", null);
        slot("LEFT_RIGHT", "RIGHT", 2, "+15550103", "On my way");
        slot("TOP_BOTTOM", "BOTTOM", 3, null, "Driving, later");
        slot("BOTTOM_TOP", "TOP", 4, null, "");

        // Call, on the speaker once the line is open.
        gesture(BixiDevice.RIGHT_TO_LEFT);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550101", call.getDataString());
        assertEquals("com.android.server.telecom", call.getPackage());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Going off-hook on the dialled number switches on the speaker in communication mode;
        // returning to idle restores the speaker off and normal mode.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "+15550101");
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        callState(TelephonyManager.CALL_STATE_IDLE, "+15550101");
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // Text, and the sound when the message has gone.
        gesture(BixiDevice.LEFT_TO_RIGHT);
        ShadowSmsManager.TextSmsParams sms = sms();
        assertEquals("+15550103", sms.getDestinationAddress());
        assertEquals("On my way", sms.getText());
        // The app plays the sound only after the sent PendingIntent reports RESULT_OK, not when
        // the message is handed to SmsManager.
        sms.getSentIntent().send(Activity.RESULT_OK);
        BleTestHelper.idle();
        assertEquals(List.of(R.raw.message_sent_successfully), sounds());

        // Hang up on a caller, who then gets the message.
        callState(TelephonyManager.CALL_STATE_RINGING, "+15550199");
        // The hang-up gesture comes while the call rings; the message to the caller is sent only
        // once the line is idle, and it goes to the ringing number, not to any slot number.
        gesture(BixiDevice.TOP_TO_BOTTOM);
        callState(TelephonyManager.CALL_STATE_IDLE, "+15550199");
        assertEquals("+15550199", sms().getDestinationAddress());
        assertEquals("Driving, later", sms().getText());

        // Answer: the call goes on the speaker.
        callState(TelephonyManager.CALL_STATE_RINGING, "+15550177");
        gesture(BixiDevice.BOTTOM_TO_TOP);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "+15550177");
        assertTrue(audio.isSpeakerphoneOn());
        callState(TelephonyManager.CALL_STATE_IDLE, "+15550177");
        // Listeners are counted after the call ends; a further idle broadcast with no number must
        // not register another call-state listener.
        int listeners = callStateListeners();
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(listeners, callStateListeners()); // one more broadcast, no listener more

        // Action 5 in the same slot replaces answer with the voice assistant, so the same gesture
        // now starts VOICE_ASSIST.
        slot("BOTTOM_TOP", "TOP", 5, null, "");
        gesture(BixiDevice.BOTTOM_TO_TOP);
        assertEquals("android.intent.action.VOICE_ASSIST", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void nothingHappensForAnUnsetSlotAndARefusedMessageIsSilent() throws Exception {
        // No slot has been written, so the gesture must start no activity and send no SMS.
        gesture(BixiDevice.LEFT_TO_RIGHT);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(sms());

        slot("LEFT_RIGHT", "RIGHT", 2, "+15550103", "On my way");
        gesture(BixiDevice.LEFT_TO_RIGHT);
        // A failed send result must play nothing; a second message that succeeds then gives
        // exactly one sound, which shows the failure left no sound behind.
        sms().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        BleTestHelper.idle();
        assertEquals(List.of(), sounds());
        // The next message goes, with one sound.
        gesture(BixiDevice.LEFT_TO_RIGHT);
        sms().getSentIntent().send(Activity.RESULT_OK);
        BleTestHelper.idle();
        assertEquals(List.of(R.raw.message_sent_successfully), sounds());
    }

    /** Stores a slot as the phone set-up does: action key by swipe, number and message by end side. */
    private void slot(String swipe, String side, int action, String number, String message) {
        // commit() writes at once, so the app reads the slot when the gesture arrives straight
        // after.
        app.getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE).edit()
                .putInt("PREF_PARAM_ACTION_" + swipe, action)
                .putString("PREF_PARAM_PHONE_" + side, number)
                .putString("PREF_PARAM_MESSAGE_" + side, message)
                .commit();
    }

    private void gesture(String gesture) {
        // sendGesture returns whether the device delivered the gesture; a false return fails the
        // test before anything is checked.
        assertTrue(device.sendGesture(true, gesture));
        BleTestHelper.idle();
    }

    /** The phone system: the call state and its PHONE_STATE broadcast. */
    private void callState(int state, String number) {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The shadow state and the broadcast are set together, since the app may read the state
        // from TelephonyManager or the number from the broadcast extra.
        telephony.setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        BleTestHelper.idle();
    }

    private int callStateListeners() {
        Object telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The shadow keeps its listeners privately, so they are fetched by reflection and filtered
        // to LISTEN_CALL_STATE.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(telephony, "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        return count;
    }

    private List<Integer> sounds() {
        List<Integer> sounds = new ArrayList<>();
        // Each entry is the raw resource id the player was given, so the list reads as the sounds
        // played, in order.
        players.forEach(player -> sounds.add(player.getSourceResId()));
        return sounds;
    }

    private static ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }
}

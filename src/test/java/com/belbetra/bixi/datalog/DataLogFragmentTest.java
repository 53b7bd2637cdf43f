/*
 * Runs one full gesture-recording session against a connected BixiDevice and checks what the user
 * and the shared file see. The test opens the settings screen from the main screen and enters
 * debug mode. It has a start refused once for an empty name and once for an out-of-range count,
 * then records three right swipes and three double swipes sent by the device. Sharing turns debug
 * mode off and hands the log file to the registered mailto activity in an ACTION_SEND intent; the
 * file's contents are checked by counting exact substrings. The private helpers read view text,
 * press dialog buttons and count matches.
 */
package com.belbetra.bixi.datalog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.settings.BixiSettingsActivity;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLogFragmentTest {

    @Test
    public void chosenGesturesAreCountedLoggedFromTheDeviceAndShared() throws Exception {
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        // A mail activity that accepts ACTION_SENDTO with the mailto scheme is registered in the
        // package manager; the share step must later target this very component, so without it the
        // component check at the end fails.
        ComponentName mail = new ComponentName("mail.standin", "mail.standin.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        // The device's settings, opened from the main screen; there the data log is shown.
        ActivityController<?> main = BleTestHelper.openMainScreen(device);
        main.get().findViewById(R.id.bixi_settings_btn).performClick();
        BixiSettingsActivity activity = (BixiSettingsActivity) BleTestHelper.next(main, BixiSettingsActivity.class).get();
        activity.onDebugLaunch(activity.getIntent().<BixiBean>getParcelableExtra(BixiSettingsActivity.ARG_BIXI));
        BleTestHelper.idle();

        // Two gesture switches are on, so the session has two gestures; the state text reads "(1
        // of 2)" and later "(2 of 2)".
        activity.findViewById(R.id.right_switch).performClick();
        activity.findViewById(R.id.double_switch).performClick();
        ((EditText) activity.findViewById(R.id.number_input)).setText("3");
        // The name is still empty while the count is valid: start must be refused with the
        // empty-name toast, the start button stays shown, and the device never enters debug mode.
        activity.findViewById(R.id.button_start).performClick();
        BleTestHelper.idle();
        assertEquals(activity.getString(R.string.filename_error_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.button_start).isShown());
        assertFalse(device.isDebug());

        ((EditText) activity.findViewById(R.id.datalog_name_et)).setText("subject-1");
        ((EditText) activity.findViewById(R.id.number_input)).setText("12345678901");
        // 12345678901 is above the int range; with a name now set, the toast must name the allowed
        // range 3 to 250.
        activity.findViewById(R.id.button_start).performClick();
        BleTestHelper.idle();
        assertEquals(activity.getString(R.string.datalog_sample_numbers_restrictions, 3, 250), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.number_input)).setText("3");
        activity.findViewById(R.id.button_start).performClick();
        // A valid name and count start the session; the test waits for the device to report debug
        // mode before it checks the first gesture label.
        BleTestHelper.idleUntil(device::isDebug, "debug mode on");
        assertEquals("Gesture " + activity.getString(R.string.right_swipe) + "\n (1 of 2)", text(activity, R.id.gesture_number_state));

        for (int i = 1; i <= 3; i++) {
            // Each recording differs in its second value (65537, 65538, 65539), so the log check
            // below can find each one exactly once; after each recording the done counter must
            // read i.
            assertTrue(device.sendDebugRecording(0, new long[]{513, 65536 + i, 7}, new long[]{1, 2, 3}));
            BleTestHelper.idle();
            assertEquals(String.valueOf(i), text(activity, R.id.nb_swipes_done_input));
        }
        // Three of three done leaves 0 remaining; confirming the dialog moves on to the second
        // gesture with the remaining count back at 3.
        assertEquals("0", text(activity, R.id.nb_swipes_remain_input));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gesture " + activity.getString(R.string.double_swipe) + "\n (2 of 2)", text(activity, R.id.gesture_number_state));
        assertEquals("3", text(activity, R.id.nb_swipes_remain_input));
        for (int i = 1; i <= 3; i++) {
            // All three double-swipe recordings are identical and hold 4000000000, above the int
            // range; the log must keep that value unchanged.
            assertTrue(device.sendDebugRecording(6, new long[]{40000, 4000000000L, 65535}, new long[]{0, 0, 0}));
            BleTestHelper.idle();
        }
        tap(DialogInterface.BUTTON_POSITIVE);

        // Sharing asks for confirmation; after the positive button, debug mode goes off and a
        // chooser is started for a result, wrapping the send intent.
        activity.findViewById(R.id.share_debug_file).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        BleTestHelper.idleUntil(() -> !device.isDebug(), "debug mode off");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mail, send.getComponent());
        assertEquals("[GESTURE LOG]subject-1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream extra is a file Uri, so its path is read straight from disk as UTF-8.
        String log = new String(Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()),
                StandardCharsets.UTF_8);
        // Each gesture name heads the log once, and each first-gesture block appears once; for i =
        // 1 that is "0. 513  65537  7 \n1. 1  2  3 \n" after its header.
        assertEquals(1, count(log, activity.getString(R.string.right_swipe)));
        for (int i = 1; i <= 3; i++) {
            assertEquals(1, count(log, "Left to right \n\n\n0. 513  " + (65536 + i) + "  7 \n1. 1  2  3 \n"));
        }
        assertEquals(1, count(log, activity.getString(R.string.double_swipe)));
        assertEquals(3, count(log, "Double tap \n\n\n0. 40000  4000000000  65535 \n1. 0  0  0 \n"));
        // With true as the default, a missing key fails too: the stored debug flag must have been
        // written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IS_DEBUG_MODE", true));
    }

    /**
     * Presses a button on the newest dialog, which must be showing, then runs pending tasks so the
     * press takes effect before the caller asserts.
     */
    private static void tap(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        BleTestHelper.idle();
    }

    private static String text(BixiSettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts matches, overlapping ones included, because each search resumes one character after
     * the last hit: count("aaa", "aa") gives 2, and a text without the part gives 0.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}

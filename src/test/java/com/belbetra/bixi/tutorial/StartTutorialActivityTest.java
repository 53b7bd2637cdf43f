/*
 * Drives the first-run tutorial end to end under Robolectric against a simulated connected device.
 * Each of six gestures is failed once and then passed twice. After Double Tap, MUSIC must reach
 * both sides of the device and be stored on finishing. Once the result is handed back, the main
 * screen must hide its prompt while the drawer still starts the tutorial. The click and text
 * helpers act on the screen field, so it must hold the tutorial activity before they run.
 */
package com.belbetra.bixi.tutorial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTutorialActivityTest {

    /**
     * Profile that both sides must carry from the switch to Linear Control onward, and that the
     * database must hold at the end.
     */
    private static final String MUSIC = "0201151613141718";
    /**
     * Profile that the tutorial must set on both sides before its first page is clicked.
     */
    private static final String BOSE = "0B02000000000000";
    /** What the tutorial takes for linear control: no gesture bit set. */
    private static final String LINEAR_CONTROL = "000000000000";

    private Activity screen;

    @Test
    public void tutorialPractisesEachGestureTwiceThenSetsMusicAndIsNoLongerAsked() {
        // A double tap plays the profile's sound: the clips are taken as 1 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BixiDevice device = BleTestHelper.connectedDevice("0702000000000000", "0602000000000000");
        ActivityController<?> main = openMainScreenBeforeTutorial(device);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tutorial_layout).getVisibility());

        main.get().findViewById(R.id.tutorial_btn).performClick();
        // peek, unlike get, leaves the request queued for BleTestHelper.next; the intent is kept
        // so the tutorial's result can be handed back to the main screen at the end.
        Intent started = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        ActivityController<?> tutorial = BleTestHelper.next(main, StartTutorialActivity.class);
        screen = tutorial.get();
        BleTestHelper.idleUntil(() -> BOSE.equals(device.leftProfile()) && BOSE.equals(device.rightProfile()), "tutorial profile set");
        click(R.id.button_next);
        click(R.id.button_try);

        String[] gestures = {BixiDevice.LEFT_TO_RIGHT, BixiDevice.RIGHT_TO_LEFT, BixiDevice.BOTTOM_TO_TOP,
                BixiDevice.TOP_TO_BOTTOM, BixiDevice.DOUBLE_TAP, LINEAR_CONTROL};
        String[] labels = {"Center to Right", "Center to Left", "Center to Top", "Center to Bottom", "Double Tap", "Linear Control"};
        // The wrong gesture is the next one in the array, wrapping round: for Double Tap (i = 4)
        // it is LINEAR_CONTROL, and for Linear Control (i = 5) it is LEFT_TO_RIGHT.
        for (int i = 0; i < gestures.length; i++) {
            assertEquals(labels[i] + " gesture", text(R.id.gesture_label));
            assertEquals("Try now !", text(R.id.first));
            // Another gesture first: the attempt fails and can be made again.
            assertTrue(device.sendGesture(false, gestures[(i + 1) % gestures.length]));
            BleTestHelper.idle();
            assertEquals("Try again !", text(R.id.first));
            assertTrue(device.sendGesture(false, gestures[i]));
            BleTestHelper.idle();
            assertEquals("Well done !", text(R.id.first));
            assertTrue(device.sendGesture(false, gestures[i]));
            BleTestHelper.idle();
            assertEquals("Congratulations", text(R.id.first));
            assertEquals("You've passed level " + (i + 1), text(R.id.second));
            // Only the step from Double Tap to Linear Control must change the device profile, so
            // only that click waits for MUSIC; after Linear Control (i = 5) nothing is clicked
            // here, because that button must read End tutorial.
            if (i == 4) {
                click(R.id.button_next_gesture);
                BleTestHelper.idleUntil(() -> MUSIC.equals(device.leftProfile()) && MUSIC.equals(device.rightProfile()),
                        "music profile set for linear control");
            } else if (i < 5) {
                click(R.id.button_next_gesture);
            }
        }
        assertEquals("End tutorial", text(R.id.button_next_gesture));
        click(R.id.button_next_gesture);
        click(R.id.button_finish_tutorial);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Reads back by the device's address, so the tutorial must have saved MUSIC, not only sent
        // it to the device.
        BixiBean stored = DBManager.getBixi(device.getAddress());
        assertEquals(MUSIC, stored.lastLeftProfile);
        assertEquals(MUSIC, stored.lastRightProfile);
        // The tutorial ran under its own controller, so its result is delivered by hand with the
        // captured request intent; the prompt is checked only after restart and resume.
        shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        main.restart().resume();
        BleTestHelper.idle();
        assertEquals(View.GONE, main.get().findViewById(R.id.tutorial_layout).getVisibility());

        // The drawer still offers the tutorial, for the device shown.
        main.get().findViewById(R.id.tutorial_layout_drawer).performClick();
        Intent fromDrawer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StartTutorialActivity.class.getName(), fromDrawer.getComponent().getClassName());
        assertEquals(device.getAddress(), fromDrawer.<BixiBean>getParcelableExtra("ARG_CURRENT_BIXI").bixiAddress);
    }

    /**
     * The main screen on the stored device, opened from the app's start (stored devices, then a tap
     * on the device). The user has seen the first-run showcase and help, not the tutorial.
     */
    private static ActivityController<?> openMainScreenBeforeTutorial(BixiDevice device) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so both values are in place before MyBixiActivity starts; the
        // help key is per device address.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        app.getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE).edit()
                .putInt("PREF_SHOW_HELP" + device.getAddress(), 0).commit();
        ActivityController<?> myBixis = BleTestHelper.start(MyBixiActivity.class);
        GridView grid = myBixis.get().findViewById(R.id.my_bixis_grid_view);
        // Clicks position 0, so this relies on the device being first in the stored devices grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return BleTestHelper.next(myBixis, DeviceScanActivity.class);
    }

    private void click(int id) {
        View view = screen.findViewById(id);
        // A hidden view fails the test here rather than taking a click the user could not make;
        // idling afterwards lets work posted by the click run.
        assertTrue(view.isShown());
        view.performClick();
        BleTestHelper.idle();
    }

    private String text(int id) {
        // Also used on button_next_gesture, which works because a Button is a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

/*
 * Drives a GoProCamera only through the gestures of a connected BixiDevice. Each swipe is sent,
 * then the Robolectric loop is idled until the camera reports the expected mode, recording state
 * or media count. The password and camera address go into default shared preferences before the
 * device connects. The single test walks through photo, video with two start/stop cycles, and
 * burst. The final assertion fixes the order of the whole media list.
 */
package com.belbetra.bixi.goPro.manager;

import android.preference.PreferenceManager;

import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.GoProCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoProControlManagerTest {

    private GoProCamera camera;

    @After
    public void tearDown() {
        // The field stays null if the GoProCamera constructor threw, so close is only called on a
        // camera that was built.
        if (camera != null) {
            camera.close();
        }
    }

    @Test
    public void gesturesSetTheModesAndPressTheShutter() throws Exception {
        camera = new GoProCamera("secret", 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PW", "secret")
                .putString(GoProControlManager.PREF_GOPRO_ADDRESS, camera.address()).apply();
        BixiDevice device = BleTestHelper.connectedDevice("0502000000000000", "0B02000000000000");

        gesture(device, BixiDevice.LEFT_TO_RIGHT);
        BleTestHelper.idleUntil(() -> camera.mode() == GoProCamera.Mode.PHOTO, "photo mode");
        gesture(device, BixiDevice.TOP_TO_BOTTOM);
        BleTestHelper.idleUntil(() -> camera.media().size() == 1, "a photo");

        // In video mode each top-to-bottom gesture toggles recording, so the four presses below
        // start, stop, start and stop again, and each wait checks the opposite of the state before
        // it.
        gesture(device, BixiDevice.RIGHT_TO_LEFT);
        BleTestHelper.idleUntil(() -> camera.mode() == GoProCamera.Mode.VIDEO, "video mode");
        gesture(device, BixiDevice.TOP_TO_BOTTOM);
        BleTestHelper.idleUntil(camera::recording, "recording");
        gesture(device, BixiDevice.TOP_TO_BOTTOM);
        BleTestHelper.idleUntil(() -> !camera.recording(), "recording stopped");
        gesture(device, BixiDevice.TOP_TO_BOTTOM);
        BleTestHelper.idleUntil(camera::recording, "recording again");
        gesture(device, BixiDevice.TOP_TO_BOTTOM);
        BleTestHelper.idleUntil(() -> !camera.recording(), "recording stopped again");

        gesture(device, BixiDevice.BOTTOM_TO_TOP);
        BleTestHelper.idleUntil(() -> camera.mode() == GoProCamera.Mode.BURST, "burst mode");
        gesture(device, BixiDevice.TOP_TO_BOTTOM);
        // One photo plus two videos make 3 files, and a burst adds three at once, so the count
        // goes from 3 to 6. That matches the names list: JPG, MP4, MP4, then three JPG.
        BleTestHelper.idleUntil(() -> camera.media().size() == 6, "a burst of three photos");
        assertEquals("GOPR0001.JPG GOPR0002.MP4 GOPR0003.MP4 GOPR0004.JPG GOPR0005.JPG GOPR0006.JPG",
                String.join(" ", camera.media()));
    }

    /**
     * Fails at once if the device refuses to send the gesture, instead of timing out later in
     * idleUntil.
     */
    private static void gesture(BixiDevice device, String gesture) {
        assertTrue(device.sendGesture(true, gesture));
    }
}

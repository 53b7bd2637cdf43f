/*
 * Checks how `SplashActivity` routes a launcher start, and that the intro video does not block the
 * main thread. The routing test makes three launches in one test, and each later launch sees the
 * state the earlier ones left. The first stays on the intro, the second goes to the scan screen,
 * and after a device is saved the third goes to `MyBixiActivity` with a come-from extra. `launch`
 * builds the activity from the package's launch intent, the same intent a home-screen tap sends.
 */
package com.belbetra.bixi.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherRoutesFirstStartToIntroThenToScanThenToStoredDevices() {
        // On a first start the intro stays open with its start link present, and nothing is
        // started.
        SplashActivity first = launch();
        assertFalse(first.isFinishing());
        assertNotNull(first.findViewById(R.id.tvSplashStart));
        assertNull(shadowOf(first).getNextStartedActivity());

        // The second launch in the same test finds the first start already recorded, so it
        // finishes and goes straight to scanning.
        SplashActivity later = launch();
        assertTrue(later.isFinishing());
        assertEquals(DeviceScanActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());

        BixiBean bixi = new BixiBean();
        bixi.bixiAddress = "C4:BE:84:00:00:01";
        bixi.bixiName = "Bixi";
        // A saved device is what turns the third launch toward `MyBixiActivity` instead of the
        // scan screen.
        bixi.save();
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MyBixiActivity.class.getName(), next.getComponent().getClassName());
        // The receiver reads the literal "SplashActivity" under this key to tell where it was
        // opened from.
        assertEquals("SplashActivity", next.getStringExtra(SplashActivity.ARG_COME_FROM));
    }

    @Test
    public void introVideoReadyBeforeTheStartTapLeavesTheScreenFree() {
        SplashActivity first = launch();
        VideoView video = first.findViewById(R.id.splash_video);
        // Should the screen wait on the video without end, this moves the video on after 10 s.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10_000);
                video.seekTo(5000);
            } catch (InterruptedException e) {
                // the screen was free in time
            }
        });
        watchdog.start();
        // The prepared callback is fired by hand with a null player, so the listener must not rely
        // on that argument.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Idling runs everything the listener posted. If that work waited on the video, `idle`
        // would not return until the watchdog moved the video on after 10 s.
        shadowOf(Looper.getMainLooper()).idle();
        // A live watchdog means idling returned within the 10 s window.
        assertTrue("the screen waited on the video", watchdog.isAlive());
        // Interrupting wakes the sleeping watchdog into its catch block, so it never seeks the
        // video after the test ends.
        watchdog.interrupt();
    }

    private static SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }
}

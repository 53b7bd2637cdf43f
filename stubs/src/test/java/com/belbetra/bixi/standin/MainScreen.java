package com.belbetra.bixi.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper, not a stand-in: the app's main screen as the user reaches it, its drawer, and the
 * screens that the drawer's entries start.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** Starts the main screen (DeviceScanActivity) and lets its fragment settle. */
    public static DeviceScanActivity start() {
        DeviceScanActivity screen = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        idle();
        return screen;
    }

    /**
     * Opens the drawer with the main screen's menu icon and taps one entry; returns the intent of
     * the screen that the tap started, or null when it started none.
     */
    public static Intent tapDrawerEntry(Activity screen, int entryId) {
        screen.findViewById(R.id.navigation_icon).performClick();
        idle();
        screen.findViewById(entryId).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Starts the screen that the intent names, as Android would, and lets it settle. */
    public static <T extends Activity> T open(Intent intent, Class<T> screenClass) {
        if (!screenClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + screenClass.getName());
        }
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        idle();
        return screen;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

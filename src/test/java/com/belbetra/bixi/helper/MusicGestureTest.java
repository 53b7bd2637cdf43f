/*
 * Checks that the music player chosen on the settings screen decides what a gesture does. install
 * registers a launcher activity for a package in the shadow package manager, choosePlayer picks a
 * list entry on a fresh SettingsActivity, and play sends the bottom-to-top gesture. playPresses
 * reads and clears the recorded media-button broadcasts and checks that they alternate DOWN and
 * UP. Presses are only counted since the last clear, so each check sees only the presses of the
 * latest gesture.
 */
package com.belbetra.bixi.helper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.settings.SettingsActivity;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicGestureTest {

    private static final String PLAY_MUSIC = "com.google.android.music";
    private static final String SPOTIFY = "com.spotify.music";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    @Test
    public void chosenPlayerIsLaunchedAndPlayedOrItsStorePageOpened() throws Exception {
        install(PLAY_MUSIC);
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        scan.findViewById(R.id.settings_layout).performClick();
        // The settings intent is captured once from the scan screen and reused for every
        // choosePlayer call.
        Intent settings = shadowOf(scan).getNextStartedActivity();

        choosePlayer(settings, 0);
        // Clearing here makes the next started activity the one launched by the gesture, not by
        // the settings screen.
        shadowOf(app).clearNextStartedActivities();
        play(device);
        assertEquals(new ComponentName(PLAY_MUSIC, PLAY_MUSIC + ".Player"), shadowOf(app).getNextStartedActivity().getComponent());
        // Six presses means three DOWN/UP pairs, each addressed by package to the installed
        // player.
        for (Intent press : playPresses(6)) {
            assertEquals(PLAY_MUSIC, press.getPackage());
        }

        // Spotify, not installed: its store page, and no key.
        choosePlayer(settings, 1);
        play(device);
        assertEquals("market://details?id=" + SPOTIFY, shadowOf(app).getNextStartedActivity().getDataString());
        // With the chosen player missing, no media-button broadcast is sent. The call also clears
        // the recorded broadcasts for the next check.
        playPresses(0);

        // Once installed, the same choice launches the player, and its presses name the player's
        // receiver component instead of only a package.
        install(SPOTIFY);
        play(device);
        assertEquals(SPOTIFY, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        for (Intent press : playPresses(6)) {
            assertEquals(new ComponentName(SPOTIFY, "com.spotify.music.internal.receiver.MediaButtonReceiver"), press.getComponent());
        }
        // Nothing else was started, so the gesture started exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void play(BixiDevice device) {
        assertTrue(device.sendGesture(true, BixiDevice.BOTTOM_TO_TOP));
        idle();
    }

    /** Installs a player app with its launcher activity. */
    private void install(String pkg) throws Exception {
        ComponentName player = new ComponentName(pkg, pkg + ".Player");
        packages.addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(player, launcher);
    }

    /** Picks a player (by its place in the list) on the settings screen, as the user does. */
    private void choosePlayer(Intent settings, int index) {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        idle();
        ListView preferences = screen.findViewById(android.R.id.list);
        // The first preference row opens the player dialog. Its view comes from the adapter and is
        // clicked at position 0.
        preferences.performItemClick(preferences.getAdapter().getView(0, null, preferences), 0, 0);
        idle();
        AlertDialog players = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog list selects by position, so a null view is enough to pick entry index.
        players.getListView().performItemClick(null, index, index);
        idle();
    }

    /**
     * Idles. Robolectric, unlike Android, finishes the pending result of a final receiver when its
     * onReceive has run, so a receiver that ends two ordered broadcasts sent in a row (the player's
     * DOWN and UP) finishes the second one twice and throws this, after the receiver has run.
     */
    private static void idle() {
        // Repeats idle passes until one finishes without the "Broadcast already finished" error,
        // rethrowing any other IllegalStateException. The receiver has already run when the error
        // appears, so another pass just carries on with the remaining tasks.
        while (true) {
            try {
                BleTestHelper.idle();
                return;
            } catch (IllegalStateException e) {
                if (!"Broadcast already finished".equals(e.getMessage())) {
                    throw e;
                }
            }
        }
    }

    /** The play presses sent since the last call: DOWN then UP, over and over. */
    private List<Intent> playPresses(int count) {
        List<Intent> presses = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
                KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, key.getKeyCode());
                // The parity of the list size decides the expected action: index 0 DOWN, 1 UP, 2
                // DOWN, and so on.
                assertEquals(presses.size() % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
                presses.add(sent);
            }
        }
        // The broadcasts are cleared before the count is asserted, so a failed count still leaves
        // a clean list for the next call.
        shadowOf(app).clearBroadcastIntents();
        assertEquals(count, presses.size());
        return presses;
    }
}

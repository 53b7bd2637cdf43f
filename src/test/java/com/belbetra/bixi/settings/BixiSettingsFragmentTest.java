/*
 * Tests the device settings screen, reached from the main screen through its settings button on a
 * connected device. The first test checks the firmware version, the non-exported browse receiver,
 * locating by blinking, toggling travel mode and then syncing it, a single fragment after
 * recreation, and unpairing. The second test checks that browse mode hands the device over,
 * unpairs it and closes the screen. Clicks go through a helper that first asserts the view is
 * shown and enabled, so a hidden or disabled control fails instead of being clicked silently.
 */
package com.belbetra.bixi.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BixiSettingsFragmentTest {

    private BixiDevice device;
    private Activity screen;

    @Test
    public void settingsShowFirmwareLocateTheDeviceSetTravelModeAndUnpair() {
        ActivityController<?> settings = openSettings();
        // The firmware version arrives from the device after the screen opens, so the text is
        // awaited rather than read at once.
        BleTestHelper.idleUntil(() -> "Current version: 0.1.2".equals(text(R.id.current_version_tv)), "firmware version shown");
        int listening = 0;
        // Exactly one receiver may listen for ACTION_TOGGLE_BROWSE, and it must be registered with
        // RECEIVER_NOT_EXPORTED.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction("com.belbetra.bixi.ACTION_TOGGLE_BROWSE")) {
                assertTrue("other apps reach the settings", (registered.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                listening++;
            }
        }
        assertEquals(1, listening);

        click(R.id.where_btn);
        BleTestHelper.idleUntil(device::isBlinking, "arrows blinking");
        assertEquals(screen.getString(R.string.stop_blink), text(R.id.where_btn));
        click(R.id.where_btn);
        BleTestHelper.idleUntil(device::arrowsOff, "arrows off");

        // Flipping the switch alone only shows the sync layout; the travel change is sent when
        // sync is pressed, and the device and the stored record must then agree.
        click(R.id.travelmode_switch);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sync_layout).getVisibility());
        click(R.id.sync_btn);
        BleTestHelper.idleUntil(() -> device.isTravel() && DBManager.getBixi(BixiDevice.ADDRESS).isTravel, "travel mode on");
        click(R.id.travelmode_switch);
        click(R.id.sync_btn);
        BleTestHelper.idleUntil(() -> !device.isTravel() && !DBManager.getBixi(BixiDevice.ADDRESS).isTravel, "travel mode off");

        // turned with the device, the screen holds one settings view
        screen = settings.recreate().get();
        BleTestHelper.idleUntil(() -> "Current version: 0.1.2".equals(text(R.id.current_version_tv)), "firmware version shown again");
        assertEquals(1, ((BixiSettingsActivity) screen).getSupportFragmentManager().getFragments().size());

        // Unpairing asks for confirmation; only after the positive button does the device lose its
        // bond and link and the record leave the database.
        click(R.id.unpair_button);
        confirm();
        BleTestHelper.idleUntil(() -> !device.isBonded() && !device.isConnected(), "device unpaired");
        assertNull(DBManager.getBixi(BixiDevice.ADDRESS));
    }

    @Test
    public void browseModeHandsTheDeviceOverAndUnpairsIt() {
        ActivityController<?> settings = openSettings();
        assertFalse(((Switch) screen.findViewById(R.id.browser_switch)).isChecked());

        // Turning browse on, once confirmed, unpairs the device, removes its record and finishes
        // the settings activity.
        click(R.id.browser_switch);
        confirm();
        BleTestHelper.idleUntil(() -> device.isBrowse() && !device.isBonded() && !device.isConnected(), "device browsing and unpaired");
        assertNull(DBManager.getBixi(BixiDevice.ADDRESS));
        assertTrue(settings.get().isFinishing());
    }

    /** The device's settings, opened from the main screen as a user does. */
    private ActivityController<?> openSettings() {
        device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        ActivityController<?> main = BleTestHelper.openMainScreen(device);
        View settingsButton = main.get().findViewById(R.id.bixi_settings_btn);
        // checkedPerformClick fails if the button is not visible and enabled, so a hidden settings
        // button fails the test.
        assertTrue(shadowOf(settingsButton).checkedPerformClick());
        // The click only records a started intent; next builds the settings activity from it.
        ActivityController<?> settings = BleTestHelper.next(main, BixiSettingsActivity.class);
        screen = settings.get();
        return settings;
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleTestHelper.idle();
    }

    private void click(int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        BleTestHelper.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

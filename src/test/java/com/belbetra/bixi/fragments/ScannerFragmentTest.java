/*
 * Drives the main screen of DeviceScanActivity against BixiDevice instances. It covers scanning
 * and pairing, the battery and signal display, the LED toggle, picking profiles and then syncing
 * or discarding them, a refused profile, a device going out of reach, and keeping state across a
 * stop and restart. Each test sets the screen field first, because the click and text helpers read
 * views from it. Click also runs pending tasks so its effects land before the next step. Waits use
 * idleUntil on what the screen or device shows rather than on a fixed number of tasks.
 */
package com.belbetra.bixi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

    /**
     * Profile values the connected device starts with; the screen must show them as Music and
     * Phone.
     */
    private static final String MUSIC = "0201151613141718";
    private static final String PHONE = "0702000000000000";

    private Activity screen;

    @Test
    public void scanFindsTheDeviceWhichIsPairedAndShownWithNameBatteryAndSignal() {
        BleTestHelper.bluetoothOn();
        // Battery 64 and RSSI -70 must show up as a seek bar at 64 and the signal_good icon.
        final BixiDevice device = new BixiDevice().comeInReach();
        device.setBattery(64);
        device.setRssi(-70);
        new BixiDevice("C4:BE:84:00:00:02", "Bixi-2").comeInReach();
        screen = BleTestHelper.start(DeviceScanActivity.class).get();
        BleTestHelper.dismissShowcase(screen);

        click(R.id.scan_btn);
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        // The scan dialog lists both devices in reach; their order is not fixed, so the row is
        // picked by address.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.scan_list_view);
        assertEquals(2, list.getAdapter().getCount());
        int picked = BixiDevice.ADDRESS.equals(((BixiBean) list.getAdapter().getItem(0)).bixiAddress) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(picked, null, list), picked, 0);

        final SeekBar battery = screen.findViewById(R.id.battery_seek_bar);
        final ImageView signal = screen.findViewById(R.id.loc_icon);
        // Battery, signal and profiles arrive after pairing, so the test waits for them instead of
        // asserting at once.
        BleTestHelper.idleUntil(() -> battery.getProgress() == 64
                && shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.signal_good, "battery and signal shown");
        assertEquals("Bixi", text(R.id.bonded_device_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bonded_device_name).getVisibility());
        assertTrue(device.notificationsOn());
        assertTrue(device.isBonded());
        BleTestHelper.idleUntil(() -> "Music".equals(text(R.id.profile_1_text)), "profiles shown");
        assertEquals("Phone", text(R.id.profile_2_text));
        TextView asked = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Fails only when the newest dialog is showing and asks for a forced refresh.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() && asked != null
                && screen.getString(R.string.force_refresh).equals(asked.getText().toString()));
    }

    @Test
    public void mainScreenRefreshesBatteryTogglesLedAndSyncsOrDiscardsProfiles() {
        final BixiDevice device = openMainScreen();
        final SeekBar battery = screen.findViewById(R.id.battery_seek_bar);
        // 87 is the battery level the device holds before this test changes it.
        BleTestHelper.idleUntil(() -> "Music".equals(text(R.id.profile_1_text)) && battery.getProgress() == 87, "device shown");
        assertEquals("Phone", text(R.id.profile_2_text));

        // The new level shows only after the battery button is tapped.
        device.setBattery(40);
        click(R.id.battery_btn);
        BleTestHelper.idleUntil(() -> battery.getProgress() == 40, "battery refreshed");

        // Tapping the device name turns the LED on, and a second tap turns it off.
        click(R.id.bonded_device_name);
        BleTestHelper.idleUntil(device::isLedOn, "LED on");
        click(R.id.bonded_device_name);
        BleTestHelper.idleUntil(() -> !device.isLedOn(), "LED off");

        click(R.id.profile_1_ic);
        click(R.id.hue_prof_id);
        click(R.id.profile_2_ic);
        click(R.id.left_lifx_prof_id);
        // Picking a profile for either slot brings up the sync bar before anything is sent.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sync_layout).getVisibility());
        click(R.id.sync_btn);
        // Sync writes both slots to the device and to the device's database record, then shows a
        // toast.
        BleTestHelper.idleUntil(() -> "0A02000000000000".equals(device.rightProfile()), "profiles set");
        assertEquals("0602000000000000", device.leftProfile());
        assertEquals("0A02000000000000", DBManager.getBixi(BixiDevice.ADDRESS).lastRightProfile);
        assertEquals("0602000000000000", DBManager.getBixi(BixiDevice.ADDRESS).lastLeftProfile);
        assertEquals("Profile set", ShadowToast.getTextOfLatestToast());

        click(R.id.profile_1_ic);
        // A new pick shows at once; discard then reads the profiles back from the device,
        // restoring Hue and LIFX from the last sync, hides the sync bar, and leaves the device's
        // left slot as synced.
        click(R.id.music_prof_id);
        assertEquals("Music", text(R.id.profile_1_text));
        click(R.id.discard_btn);
        BleTestHelper.idleUntil(() -> "Hue".equals(text(R.id.profile_1_text)), "profiles read back");
        assertEquals("LIFX", text(R.id.profile_2_text));
        assertEquals(View.GONE, screen.findViewById(R.id.sync_layout).getVisibility());
        assertEquals("0602000000000000", device.leftProfile());
    }

    @Test
    public void aRefusedProfileIsToldAndNotStored() {
        final BixiDevice device = openMainScreen();
        BleTestHelper.idleUntil(() -> "Music".equals(text(R.id.profile_1_text)), "device shown");
        // From here on, the device refuses profile writes.
        device.refuseProfiles(true);

        click(R.id.profile_1_ic);
        click(R.id.hue_prof_id);
        click(R.id.sync_btn);

        // After a refusal a toast says so, and both the device and the stored record still hold
        // MUSIC for that slot.
        BleTestHelper.idleUntil(() -> "The profile could not be set".equals(ShadowToast.getTextOfLatestToast()), "refusal told");
        assertEquals(MUSIC, device.leftProfile());
        assertEquals(MUSIC, DBManager.getBixi(BixiDevice.ADDRESS).lastLeftProfile);
    }

    @Test
    public void aDeviceOutOfReachIsNoLongerShownNorFound() {
        BixiDevice device = openMainScreen();
        BleTestHelper.idleUntil(() -> "Music".equals(text(R.id.profile_1_text)), "device shown");

        // Once the device is out of reach, the screen falls back to the scan button and hides the
        // name, and the record is marked disconnected.
        device.goOutOfReach();
        BleTestHelper.idleUntil(() -> screen.findViewById(R.id.scan_btn).getVisibility() == View.VISIBLE, "no device shown");
        assertEquals(View.GONE, screen.findViewById(R.id.bonded_device_name).getVisibility());
        assertFalse(DBManager.getBixi(BixiDevice.ADDRESS).isConnected);

        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.scan_btn);
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        assertEquals("No Bixi found", ShadowToast.getTextOfLatestToast());
        // Same dialog object as before the scan: with nothing found, only a toast appears and no
        // new list dialog opens.
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_btn).getVisibility());
    }

    @Test
    public void aProfilePickedAndNotYetSyncedIsStillOfferedWhenTheScreenComesBack() {
        BixiDevice device = BleTestHelper.connectedDevice(MUSIC, PHONE);
        ActivityController<?> main = BleTestHelper.openMainScreen(device);
        screen = main.get();
        BleTestHelper.idleUntil(() -> "Music".equals(text(R.id.profile_1_text)), "device shown");
        click(R.id.profile_1_ic);
        click(R.id.hue_prof_id);

        // A full stop and restart of the activity must keep the unsynced pick, so the sync bar is
        // still shown and syncing then writes the pick to the device.
        main.pause().stop().restart().start().resume();
        BleTestHelper.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sync_layout).getVisibility());
        click(R.id.sync_btn);
        BleTestHelper.idleUntil(() -> "0602000000000000".equals(device.leftProfile()), "profile set");
    }

    @Test
    public void aDeviceAddedFromTheNewTileStaysShownWhenTheScreenComesBack() {
        ActivityController<?> first = BleTestHelper.openMainScreen(BleTestHelper.connectedDevice(MUSIC, PHONE));
        BixiDevice added = new BixiDevice("C4:BE:84:00:00:02", "Bixi-2").comeInReach();
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE).edit()
                .putInt("PREF_SHOW_HELP" + added.getAddress(), 0).commit();
        first.get().findViewById(R.id.my_bixi_layout).performClick();
        ActivityController<?> myBixis = BleTestHelper.next(first, MyBixiActivity.class);
        GridView grid = myBixis.get().findViewById(R.id.my_bixis_grid_view);
        // The last grid cell is the add tile; tapping it opens a new DeviceScanActivity.
        int tile = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, 0);
        ActivityController<?> main = BleTestHelper.next(myBixis, DeviceScanActivity.class);
        screen = main.get();

        click(R.id.scan_btn);
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.scan_list_view);
        // Picked by address, since the scan list's order is not fixed.
        int picked = added.getAddress().equals(((BixiBean) list.getAdapter().getItem(0)).bixiAddress) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(picked, null, list), picked, 0);
        BleTestHelper.idleUntil(() -> "Bixi-2".equals(text(R.id.bonded_device_name)), "added device shown");

        // After the restart, the screen must still show the added device.
        main.pause().stop().restart().start().resume();
        BleTestHelper.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bonded_device_name).getVisibility());
        assertEquals("Bixi-2", text(R.id.bonded_device_name));
    }

    /** A device connected before, and the main screen opened on it from the app's start. */
    private BixiDevice openMainScreen() {
        BixiDevice device = BleTestHelper.connectedDevice(MUSIC, PHONE);
        screen = BleTestHelper.openMainScreen(device).get();
        return device;
    }

    /**
     * checkedPerformClick rejects a view that is not shown or not enabled, and its result must be
     * true, meaning a click listener ran; pending tasks then run so the click's effects are
     * visible.
     */
    private void click(int id) {
        View view = screen.findViewById(id);
        assertTrue(shadowOf(view).checkedPerformClick());
        BleTestHelper.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

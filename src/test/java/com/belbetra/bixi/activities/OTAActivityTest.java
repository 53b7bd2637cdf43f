/*
 * Tests the firmware update screen against a local FirmwareServer whose latest firmware path is
 * stored as FIRMWARE_URL before each test. The tests cover a device asked into OTA mode that
 * receives the downloaded image, and a device that refuses the request and gets nothing. They also
 * cover downloads that fail or are too small and are never sent, and one view surviving
 * recreation. A last test covers the address arithmetic used to find a device in update mode. The
 * server is stopped after each test.
 */
package com.belbetra.bixi.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.preference.PreferenceManager;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.service.ota.OTAService;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.FirmwareServer;
import com.belbetra.bixi.utils.ConvertionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OTAActivityTest {

    /**
     * Hex string used as both arguments of connectedDevice; only the resulting device is relied
     * on.
     */
    private static final String MUSIC = "0201151613141718";

    private FirmwareServer server;

    @Before
    public void startServer() throws Exception {
        server = new FirmwareServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FIRMWARE_URL", server.url(FirmwareServer.LATEST)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firmwareIsDownloadedAndSentToTheDeviceInUpdateMode() {
        // 11 × 1024 + 5 = 11 269 bytes, above the 11 KiB minimum the size test shows.
        byte[] firmware = new byte[11 * 1024 + 5];
        // A fixed seed makes the image the same on every run, so failures reproduce.
        new Random(7).nextBytes(firmware);
        server.publish(FirmwareServer.LATEST, firmware);
        BixiDevice device = deviceAskedIntoOtaMode(false);
        // Entering OTA mode makes the device drop its normal connection.
        BleTestHelper.idleUntil(() -> device.isOtaMode() && !device.isConnected(), "device in OTA mode");

        OTAActivity activity = findBixiInUpdateMode();
        // Exactly one download per update, before the scan.
        assertEquals(Collections.singletonList("GET " + FirmwareServer.LATEST), server.requests());
        String finished = activity.getString(R.string.update_finished_reboot);
        BleTestHelper.idleUntil(() -> finished.equals(ShadowToast.getTextOfLatestToast()), "update finished");
        assertNull(device.otaFault());
        // The device must have received the exact downloaded bytes, in order.
        assertArrayEquals(firmware, device.receivedImage());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog reached 100 before it was dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void deviceThatRefusesOtaModeIsNotFoundAndGetsNothing() {
        server.publish(FirmwareServer.LATEST, new byte[11 * 1024]);
        BixiDevice device = deviceAskedIntoOtaMode(true);
        // Waits until the device logged the command "0C", which the wait's label names as the
        // OTA-mode request.
        BleTestHelper.idleUntil(() -> device.commands().contains("0C"), "OTA mode asked");

        OTAActivity activity = findBixiInUpdateMode();
        // Lets the OTA scan's end be handled so the toast is in place.
        BleTestHelper.idle();
        assertEquals(activity.getString(R.string.no_ota_found), ShadowToast.getTextOfLatestToast());
        assertFalse(device.isOtaMode());
        assertTrue(device.isConnected());
        // A device that refused stays connected in normal mode and received no image bytes.
        assertEquals(0, device.receivedImage().length);
    }

    @Test
    public void firmwareThatFailsToDownloadOrIsTooSmallIsNotSent() {
        OTAActivity activity = Robolectric.buildActivity(OTAActivity.class).setup().get();
        String failed = activity.getString(R.string.smt_wrong_dl_firmware);

        // Nothing published yet: the server answers 404.
        activity.findViewById(R.id.bt_pref_scan_ota_bixi).performClick();
        BleTestHelper.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), "download failed");
        assertEquals(Collections.singletonList("GET " + FirmwareServer.LATEST), server.requests());

        // 10 KiB and more, but not 11 KiB, is too small.
        ShadowToast.reset();
        // 10 × 1024 + 1023 = 11 263 bytes, one byte short of 11 × 1024 = 11 264, so it is rejected
        // as too small.
        server.publish(FirmwareServer.LATEST, new byte[10 * 1024 + 1023]);
        activity.findViewById(R.id.bt_pref_scan_ota_bixi).performClick();
        BleTestHelper.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), "firmware too small");
        // The second click downloaded again, for two requests in all.
        assertEquals(2, server.requests().size());

        // Neither failure started a service.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void aTurnedScreenHoldsOneUpdateView() {
        OTAActivity activity = Robolectric.buildActivity(OTAActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void updateAddressOfADeviceWhoseAddressEndsIn00BorrowsFromTheOctetBefore() {
        // Decrementing an address whose last octet is 00 gives FF there and borrows one from the
        // octet before: 01:00 becomes 00:FF.
        assertTrue("C4:BE:84:00:00:FF".equalsIgnoreCase(ConvertionUtils.getPreviousMacAddress("C4:BE:84:00:01:00")));
        // The borrow carries over two octets: 01:00:00 becomes 00:FF:FF. The comparison ignores
        // case.
        assertTrue("C4:BE:84:00:FF:FF".equalsIgnoreCase(ConvertionUtils.getPreviousMacAddress("C4:BE:84:01:00:00")));
    }

    /**
     * A connected device that the app asks into OTA mode, as the device settings' update screen
     * does; and the OTA service bound as Android binds it.
     */
    private static BixiDevice deviceAskedIntoOtaMode(boolean refuse) {
        BixiDevice device = BleTestHelper.connectedDevice(MUSIC, MUSIC);
        device.refuseOtaMode(refuse);
        // Sends the OTA-mode request for the device's stored record through the same call the app
        // uses.
        BLEServiceCommander.requestOTAmode(DBManager.getBixi(device.getAddress()), RuntimeEnvironment.getApplication());
        // Robolectric binds no service on its own; this makes bindService for OTAService hand back
        // the binder of the service instance the test helper holds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OTAService.class),
                BleTestHelper.service(OTAService.class).onBind(null));
        return device;
    }

    /** Opens the screen, taps "Find a Bixi in update mode", and lets the OTA scan run its 10 s. */
    private static OTAActivity findBixiInUpdateMode() {
        OTAActivity activity = Robolectric.buildActivity(OTAActivity.class).setup().get();
        activity.findViewById(R.id.bt_pref_scan_ota_bixi).performClick();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The scan only starts after the firmware download, so an active scan shows both steps are
        // done.
        BleTestHelper.idleUntil(() -> !scanner.getActiveScans().isEmpty(), "firmware downloaded, OTA scan started");
        // Then the scan's full 10 s window passes.
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        return activity;
    }
}

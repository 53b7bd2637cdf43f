/*
 * Tests the connection callback and the commands sent through BLEServiceCommander against a
 * BixiDevice connected through BleTestHelper. The cases cover a double tap playing the profile
 * sound, commands to an address with no stored record, LED intensity and speed read back into the
 * database, a travel answer after the notification is cleared, repeated reconnections, a retried
 * descriptor write, and a device missing a characteristic. Most tests wait on device or database
 * state rather than asserting at once, since the callbacks are handled on the looper.
 */
package com.belbetra.bixi.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.notification.NotifManager;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.utils.BixiGattAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BLECallbackTest {

    @Test
    public void doubleTapPlaysTheSoundOfTheProfileItWasSentWith() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The second connection value differs from the one in the other tests, and the sound
        // expected below is hudway_profile.
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0E02000000000000");

        assertTrue(device.sendGesture(false, BixiDevice.DOUBLE_TAP));

        // The sound starts within sendGesture, before any idling, so exactly one player exists and
        // is already playing.
        assertEquals(1, players.size());
        assertEquals(R.raw.hudway_profile, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        // Two seconds is past the 1000 ms length every source reports, so by then the player must
        // have finished and been released, which puts it in END.
        BleTestHelper.idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aDeviceNotStoredGivesItsSignalProfilesAndTravelState() {
        Context app = RuntimeEnvironment.getApplication();
        BleTestHelper.bluetoothOn();
        BixiDevice device = new BixiDevice().comeInReach();
        // Passing null as the record connects by address and name alone, with no BixiBean saved.
        BLEServiceCommander.setConnectTo(null, app, device.getAddress(), device.getName());
        BleTestHelper.idleUntil(device::notificationsOn, "notifications on");
        // This BixiBean is never saved; it only carries the address that the commands below use.
        BixiBean bixi = new BixiBean();
        bixi.bixiAddress = device.getAddress();

        BLEServiceCommander.requestRssiValue(bixi, app);
        BLEServiceCommander.requestProfilValue(bixi, app);
        BLEServiceCommander.toggleTravel(bixi, app);
        BleTestHelper.idleUntil(device::isTravel, "travel on");
        // The test makes no check after the device's answer; it passes as long as handling the
        // RSSI, profile and travel requests and this answer throws nothing for an address with no
        // stored record.
        device.sendDebug("00");
    }

    @Test
    public void ledIntensityAndSpeedAreReadAsTheDeviceSendsThem() {
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        Context app = RuntimeEnvironment.getApplication();

        BLEServiceCommander.changeBixiIntensity(DBManager.getBixi(device.getAddress()), 75, app);
        BLEServiceCommander.changeBixiSpeed(DBManager.getBixi(device.getAddress()), 10, app);
        // Speed is requested after intensity, so once the stored speed reads 10 the intensity of
        // 75 is expected to be stored too.
        BleTestHelper.idleUntil(() -> DBManager.getBixi(device.getAddress()).speed == 10, "speed read");
        assertEquals(75, DBManager.getBixi(device.getAddress()).intensity);
    }

    @Test
    public void aTravelAnswerDoesNotBringBackAClearedNotification() {
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        BleTestHelper.idleUntil(() -> notifications.size() == 1, "notification shown");

        // The notification is cleared by hand before travel mode is toggled; the device's answer
        // to the toggle must not post it again.
        NotifManager.clearNotification(app, device.getName(), device.getAddress());
        BLEServiceCommander.toggleTravel(DBManager.getBixi(device.getAddress()), app);
        BleTestHelper.idleUntil(() -> DBManager.getBixi(device.getAddress()).isTravel, "travel on");
        device.sendDebug("00");
        BleTestHelper.idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void reconnectionsDiscoverTheServicesWithoutGrowingWaits() {
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        Context app = RuntimeEnvironment.getApplication();
        // Three full cycles of losing and regaining the link; each must end with notifications on
        // again.
        for (int i = 0; i < 3; i++) {
            device.goOutOfReach();
            // The closed link also removes the address from the service's CCC helper map, so the
            // next connection starts with no entry for it.
            BleTestHelper.idleUntil(() -> !device.isConnected() && !BleTestHelper.service(BluetoothLeService.class)
                    .getCCCHelper().containsKey(device.getAddress()), "link closed");
            device.comeInReach();
            BLEServiceCommander.setConnectTo(null, app, device.getAddress(), device.getName());
            BleTestHelper.idleUntil(device::notificationsOn, "reconnected with notifications on");
        }
    }

    @Test
    public void aFailedNotificationWriteIsWrittenAgain() {
        BleTestHelper.bluetoothOn();
        BixiDevice device = new BixiDevice().comeInReach();
        // Only the next descriptor write fails; connect then has to get through to a working
        // connection.
        device.failNextDescriptorWrite();
        BleTestHelper.connect(device);
    }

    @Test
    public void aDeviceWithoutACharacteristicIsNeverAnnouncedConnected() {
        Context app = RuntimeEnvironment.getApplication();
        BleTestHelper.bluetoothOn();
        // The device lacks the internal command characteristic, and its record is saved so the app
        // knows the address.
        BixiDevice device = new BixiDevice().lacking(BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR).comeInReach();
        BixiBean bixi = new BixiBean();
        bixi.bixiAddress = device.getAddress();
        bixi.bixiName = device.getName();
        bixi.save();

        // BLECallback.waiting_service is a static field, set to 0 before the connection starts.
        BLECallback.waiting_service = 0;
        BLEServiceCommander.setConnectTo(bixi, app, bixi.bixiAddress, bixi.bixiName);
        BleTestHelper.idleUntil(device::isConnected, "GATT connected");

        // A GATT link exists, but the gesture is not delivered, notifications stay off, the record
        // is not marked connected, and no connected broadcast or notification is posted.
        assertFalse(device.sendGesture(true, BixiDevice.LEFT_TO_RIGHT));
        BleTestHelper.idle();
        assertFalse(device.notificationsOn());
        assertFalse(DBManager.getBixi(device.getAddress()).isConnected);
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(BixiBroadcastEmetter.ACTION_BIXI_CONNECTED.equals(broadcast.getAction()));
        }
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}

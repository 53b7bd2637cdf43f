/*
 * Tests the ongoing notification of a connected device from end to end. The notification appears
 * once the device connects, and its first action toggles travel mode on both the device and the
 * stored record, after which the icon changes. Its content intent opens DeviceScanActivity on the
 * bonded device, and the notification is removed when the device goes out of reach. Each step
 * waits through BleTestHelper, so each check runs after the app has handled the event before it.
 */
package com.belbetra.bixi.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BixiStateReceiverTest {

    @Test
    public void connectedDeviceHasAnOngoingNotificationThatTogglesTravelOpensTheDeviceAndGoesOnDisconnect() throws Exception {
        // The two hex strings are the device's answers at connection. The same pair, in this
        // order, is used by the settings and service tests.
        final BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        final ShadowNotificationManager notifications =
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // The notification is posted after the connection is handled, not at once, so the test
        // waits until the count is exactly one rather than asserting straight away.
        BleTestHelper.idleUntil(() -> notifications.size() == 1, "notification shown");
        Notification shown = notifications.getAllNotifications().get(0);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("(Bixi)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Before travel mode is on, the first action shows the leak_add icon; the check at the end
        // of the next step expects leak_remove once travel mode is on.
        assertEquals(R.drawable.ic_leak_add_black_36dp, shown.actions[0].getIcon().getResId());

        // Firing the action's PendingIntent is what a tap on the button does, so the toggle goes
        // through the app's own receiver path.
        shown.actions[0].actionIntent.send();
        // Both sides must change: the device's travel flag and the isTravel field of the record
        // stored under BixiDevice.ADDRESS.
        BleTestHelper.idleUntil(() -> device.isTravel() && DBManager.getBixi(BixiDevice.ADDRESS).isTravel, "travel mode on");
        BleTestHelper.idleUntil(() -> notifications.getAllNotifications().get(0).actions[0].getIcon().getResId()
                == R.drawable.ic_leak_remove_black_36dp, "notification shows travel mode");

        PendingIntent open = notifications.getAllNotifications().get(0).contentIntent;
        open.send();
        // Sending the content intent only records an activity start, so the screen is built by
        // hand from the recorded intent to check what it shows.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DeviceScanActivity.class, started).setup().get();
        BleTestHelper.idle();
        assertEquals("Bixi", ((TextView) screen.findViewById(R.id.bonded_device_name)).getText().toString());

        // Losing the link must also clear the notification, so that an ongoing notification does
        // not outlive the connection.
        device.goOutOfReach();
        BleTestHelper.idleUntil(() -> notifications.size() == 0, "notification cleared");
    }
}

/*
 * Drives Drivemode through device gestures, with the SDK's service either installed or unbindable.
 * Before each test the static binding state of the SDK and of DriveModeHelper is cleared, so the
 * first gesture in each test must bind anew. With the service installed, gestures bind it, show
 * its menu, send key events and change its volume, and nothing is refused. Without it, bind
 * attempts end in logged lost connections, counted exactly.
 */
package com.belbetra.bixi.drivemode;

import android.app.Application;
import android.content.Intent;

import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.DrivemodeStandIn;
import com.dravero.android.sdk.Drivemode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrivemodeGestureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BixiDevice device;

    /** A new process: the SDK and the helper keep their binding in static fields. */
    @Before
    public void newProcess() {
        // Both fields must be reset before any gesture; a binding left over from an earlier test
        // would skip the bind these tests observe.
        ReflectionHelpers.setStaticField(Drivemode.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DriveModeHelper.class, "isInit", false);
    }

    @Test
    public void gesturesBindDrivemodeAndSendItsKeyAndMenuEvents() {
        DrivemodeStandIn drivemode = DrivemodeStandIn.install();
        device = BleTestHelper.connectedDevice("1001000000000000", "0702000000000000");

        // The first gesture binds the service; its own events go before the bind is done.
        gesture(BixiDevice.RIGHT_TO_LEFT);
        // The bind reports the app's package name and SDK version 1.
        assertEquals(app.getPackageName(), drivemode.client);
        assertEquals(1, drivemode.sdkVersion);

        gesture(BixiDevice.RIGHT_TO_LEFT);
        assertTrue(drivemode.running);
        assertTrue(drivemode.menuShown);
        // After the menu is shown, these three swipes must yield exactly three keys, in this
        // order.
        gesture(BixiDevice.LEFT_TO_RIGHT);
        gesture(BixiDevice.TOP_TO_BOTTOM);
        gesture(BixiDevice.BOTTOM_TO_TOP);
        assertEquals(List.of(20, 66, 4), drivemode.keys);
        // Four raw gesture codes, which must leave the volume at 9 and the refused list empty.
        gesture("000000000140");
        gesture("000000000150");
        gesture("000000000160");
        gesture("000000000130");
        assertEquals(9, drivemode.volume);
        assertEquals(List.of(), drivemode.refused);
    }

    @Test
    public void gesturesDoNothingWhenDrivemodeIsNotInstalled() {
        shadowOf(app).declareActionUnbindable(DrivemodeStandIn.ACTION);
        device = BleTestHelper.connectedDevice("1001000000000000", "0702000000000000");

        // Each gesture tries to bind and fails; the log must show exactly three lost connections
        // for these two gestures, so one attempt more or fewer fails the test.
        gesture(BixiDevice.RIGHT_TO_LEFT);
        gesture(BixiDevice.LEFT_TO_RIGHT);
        int lost = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DrivemodeSDK")) {
            lost += item.msg.equals("Lost connection") ? 1 : 0;
        }
        assertEquals(3, lost);
    }

    private void gesture(String gesture) {
        assertTrue(device.sendGesture(true, gesture));
        // Robolectric lists a bind among the started services; it is Drivemode's, not the app's.
        Intent started = shadowOf(app).peekNextStartedService();
        // Only Drivemode's bind is drained; peeking first leaves any service the app itself
        // started in the queue.
        if (started != null && DrivemodeStandIn.PACKAGE.equals(started.getPackage())) {
            shadowOf(app).getNextStartedService();
        }
        BleTestHelper.idle();
    }
}

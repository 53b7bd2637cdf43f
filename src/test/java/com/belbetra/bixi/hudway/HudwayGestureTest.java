/*
 * Sends a series of gestures from a connected device and checks that one com.hudway.glass. command
 * broadcast comes out per handled gesture, in order. Broadcasts are filtered by that action
 * prefix, and the prefix is stripped before comparing. The bottom-to-top gesture instead starts
 * the voice assistant activity.
 */
package com.belbetra.bixi.hudway;

import android.app.Application;
import android.content.Intent;

import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HudwayGestureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gesturesDriveTheHeadUpDisplayAndTheAssistant() {
        // A new process: the helper keeps the last brightness level.
        ReflectionHelpers.setStaticField(HudwayHelper.class, "helper", null);
        BixiDevice device = BleTestHelper.connectedDevice("0E02000000000000", "0702000000000000");
        // Six gestures are sent but only five command broadcasts are expected.
        for (String gesture : new String[]{BixiDevice.TOP_TO_BOTTOM, BixiDevice.LEFT_TO_RIGHT,
                BixiDevice.RIGHT_TO_LEFT, "000000000140", "000000000150", "000000000130"}) {
            assertTrue(device.sendGesture(true, gesture));
            BleTestHelper.idle();
        }
        List<String> commands = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction() != null && sent.getAction().startsWith("com.hudway.glass.")) {
                commands.add(sent.getAction().substring("com.hudway.glass.".length()));
            }
        }
        assertEquals(List.of("command_enter", "command_right", "command_back",
                "command_brightness_up", "command_brightness_down"), commands);

        // Clearing first makes the next started activity the one caused by this gesture.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(device.sendGesture(true, BixiDevice.BOTTOM_TO_TOP));
        BleTestHelper.idle();
        assertEquals("android.intent.action.VOICE_ASSIST", shadowOf(app).getNextStartedActivity().getAction());
    }
}

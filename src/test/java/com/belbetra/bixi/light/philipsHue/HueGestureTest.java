/*
 * Sends gesture codes from a connected Bixi device and checks the resulting light states on a Hue
 * bridge the app paired with earlier. Covered cases: a bridge that does not answer, a colour
 * gesture on a white light, moving to the next light, a light removed from the bridge, and a
 * gesture while the bridge has lost the app's username. appKnowsTheBridge seeds the stored
 * username and address the app reconnects with. save stores bridge lights as Light rows at chosen
 * positions.
 */
package com.belbetra.bixi.light.philipsHue;

import android.content.Context;

import com.belbetra.bixi.R;
import com.belbetra.bixi.light.philipsHue.view.PhilipsHueActivity;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.standin.Ui;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HueGestureTest {

    private static final String UP_DOWN = "0000000001";

    @Test
    public void gesturesDoTheStoredActionsOnTheBridgeLightsAndMoveToTheNextLight() {
        // Both lights start off at brightness 100 with an xy colour, so each toggle and colour
        // change is visible.
        PHLightState kitchen = state(false, 100);
        PHLightState hall = state(false, 100);
        PHHueSDK.reset();
        PHBridge bridge = PHHueSDK.registerBridge("127.0.0.1", "00:17:88:00:00:01",
                new PHLight("1", "Kitchen", "00:17:88:01:00:00:00:01-0b", "LCT001", kitchen),
                new PHLight("2", "Hall", "00:17:88:01:00:00:00:02-0b", "LCT001", hall));
        // paired on an earlier start: the bridge knows the app's username, the app the bridge
        bridge.pressLinkButton();
        bridge.createUser("BridgeSearcher");
        // createUser and the stored username must match, or the bridge would reject the app's
        // commands.
        appKnowsTheBridge();
        save(bridge, 0, 0);
        save(bridge, 1, 1);
        BixiDevice device = BleTestHelper.connectedDevice("0602000000000000", "0201151613141718");

        // the bridge does not answer: the gesture is dropped, and not done again later
        bridge.setAnswering(false);
        send(device, BixiDevice.TOP_TO_BOTTOM);
        bridge.setAnswering(true);
        send(device, BixiDevice.TOP_TO_BOTTOM);
        // Only the second toggle reached the bridge. Had the dropped one been replayed, two
        // toggles would have left Kitchen off.
        assertTrue(kitchen.isOn());

        send(device, BixiDevice.LEFT_TO_RIGHT);
        // The expected xy is red converted for model LCT001, and the colour gesture also sets
        // brightness to 254, the top of the Hue range.
        assertArrayEquals(PHUtilities.calculateXYFromRGB(255, 0, 0, "LCT001"), new float[]{kitchen.getX(), kitchen.getY()}, 0f);
        assertEquals(254, kitchen.getBrightness().intValue());

        send(device, UP_DOWN + "80");
        send(device, UP_DOWN + "90");
        // Two values leave the level at 254 and the third lowers it to 238; each assert is read
        // after its own packet.
        assertEquals(254, kitchen.getBrightness().intValue());
        send(device, UP_DOWN + "70");
        assertEquals(238, kitchen.getBrightness().intValue());

        send(device, BixiDevice.BOTTOM_TO_TOP);
        // The current light is stored by its bridge identifier "2", not by its unique id.
        assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("HUE_LIGHT", Context.MODE_PRIVATE)
                .getString("HUE_LIGHT_CURRENT", null));
        send(device, BixiDevice.TOP_TO_BOTTOM);
        assertTrue(hall.isOn());

        // the light is deleted on the bridge: its gestures change nothing
        bridge.removeLight("2");
        send(device, BixiDevice.TOP_TO_BOTTOM);
        // With Hall gone from the bridge, the toggle changes nothing and is not redirected to
        // Kitchen.
        assertTrue(hall.isOn());
        assertTrue(kitchen.isOn());
    }

    @Test
    public void colourGestureOnALitWhiteLightWhoseStateHasNoColourTurnsItUp() {
        // This state has no x or y, and the model is LWB004.
        PHLightState porch = new PHLightState();
        porch.setOn(true);
        porch.setBrightness(100);
        PHHueSDK.reset();
        PHBridge bridge = PHHueSDK.registerBridge("127.0.0.1", "00:17:88:00:00:01",
                new PHLight("1", "Porch", "00:17:88:01:00:00:00:03-0b", "LWB004", porch));
        bridge.pressLinkButton();
        bridge.createUser("BridgeSearcher");
        appKnowsTheBridge();
        save(bridge, 0, 0);
        BixiDevice device = BleTestHelper.connectedDevice("0602000000000000", "0201151613141718");

        send(device, BixiDevice.LEFT_TO_RIGHT);
        // The light, already on, is raised to 254 instead of receiving a colour.
        assertEquals(254, porch.getBrightness().intValue());
        assertTrue(porch.isOn());
    }

    @Test
    public void aGestureWhileTheBridgeNoLongerKnowsTheAppIsDroppedAndNotDoneOnceItIsLinkedAgain() {
        PHLightState kitchen = state(false, 100);
        PHHueSDK.reset();
        PHBridge bridge = PHHueSDK.registerBridge("127.0.0.1", "00:17:88:00:00:01",
                new PHLight("1", "Kitchen", "00:17:88:01:00:00:00:01-0b", "LCT001", kitchen));
        // createUser is not called here, so the stored username is unknown to the bridge and the
        // toggle leaves Kitchen off.
        appKnowsTheBridge();
        save(bridge, 0, 0);
        BixiDevice device = BleTestHelper.connectedDevice("0602000000000000", "0201151613141718");
        send(device, BixiDevice.TOP_TO_BOTTOM);
        assertFalse(kitchen.isOn());

        // Pressing the link button and opening the Hue screen re-registers the username. Kitchen
        // still being off shows the earlier gesture was not run after linking.
        bridge.pressLinkButton();
        MainScreen.open(MainScreen.tapDrawerEntry(MainScreen.start(), R.id.hue_lights_layout), PhilipsHueActivity.class);
        Ui.idleFor(1000);
        assertTrue(bridge.hasUser("BridgeSearcher"));
        assertFalse(kitchen.isOn());
    }

    /** The app keeps the username and the bridge's address from an earlier pairing. */
    private static void appKnowsTheBridge() {
        HueSharedPreferences prefs = HueSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUsername("BridgeSearcher");
        prefs.setLastConnectedIPAddress("127.0.0.1");
    }

    private static void send(BixiDevice device, String gesture) {
        assertTrue(device.sendGesture("06" + gesture));
        BleTestHelper.idle();
    }

    private static PHLightState state(boolean on, int brightness) {
        PHLightState state = new PHLightState();
        state.setOn(on);
        state.setBrightness(brightness);
        state.setX(0.3f);
        // Fixed xy of 0.3, 0.3 gives the lights a colour.
        state.setY(0.3f);
        return state;
    }

    /**
     * Picks a light by its index in the bridge's resource cache and stores it at the given
     * position.
     */
    private static void save(PHBridge bridge, int light, int position) {
        Light stored = new Light(bridge.getResourceCache().getAllLights().get(light));
        stored.position = position;
        stored.save();
    }
}

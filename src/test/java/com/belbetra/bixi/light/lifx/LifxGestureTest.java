/*
 * Sends gesture codes from a connected Bixi device and checks what they do to LIFX bulbs held by
 * LFXClient: colour, brightness, power, moving to the next bulb, and a message broadcast once the
 * bulbs are gone. Two more cases cover a bulb that has not reported its colour and gestures after
 * the current bulb is deleted on the screen. Each test stores Light rows for its bulbs before
 * connecting the device. send waits for the BLE work to finish, so each assertion reads the state
 * after handling.
 */
package com.belbetra.bixi.light.lifx;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.service.BixiBroadcastEmetter;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.standin.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import lifx.java.android.client.LFXClient;
import lifx.java.android.entities.LFXHSBKColor;
import lifx.java.android.entities.LFXTypes.LFXPowerState;
import lifx.java.android.light.LFXLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifxGestureTest {

    /**
     * Prefix of the up/down code; each use appends a two-character hex value.
     */
    private static final String UP_DOWN = "0000000001";

    @Test
    public void gesturesDoTheStoredActionsOnTheBulbsAndALostNetworkIsSaid() {
        LFXClient.reset();
        LFXLight desk = LFXClient.addBulb("d073d5000001", "Desk", LFXPowerState.ON, LFXHSBKColor.getColor(120f, 1f, 0.8f, 3500));
        LFXLight bedside = LFXClient.addBulb("d073d5000002", "Bedside", LFXPowerState.OFF, LFXHSBKColor.getColor(240f, 0.5f, 0.4f, 2700));
        // Desk keeps position 0 and gets blue as its stored default colour; Bedside is saved at
        // position 1.
        Light stored = new Light(desk);
        stored.defaultColor = 0xFF0430F6;
        stored.save();
        stored = new Light(bedside);
        stored.position = 1;
        stored.save();
        BixiDevice device = BleTestHelper.connectedDevice("0A02000000000000", "0201151613141718");

        // left to right: red, then again: back to the light's default colour (blue)
        send(device, BixiDevice.LEFT_TO_RIGHT);
        // The first left-to-right sets hue 360. The second returns Desk to hue 240, taken from the
        // stored default colour.
        assertEquals(360f, desk.getColor().getHue(), 0f);
        send(device, BixiDevice.LEFT_TO_RIGHT);
        assertEquals(240f, desk.getColor().getHue(), 0f);

        send(device, UP_DOWN + "0A");
        // Each brightness is read right after its own packet, so these four asserts check four
        // steps in sequence: 0.8 stays, then 0.84, 0.42 and 0.
        assertEquals(0.8f, desk.getColor().getBrightness(), 0.0001f);
        send(device, UP_DOWN + "14");
        assertEquals(0.84f, desk.getColor().getBrightness(), 0.0001f);
        send(device, UP_DOWN + "02");
        assertEquals(0.42f, desk.getColor().getBrightness(), 0.0001f);
        send(device, UP_DOWN + "01");
        assertEquals(0f, desk.getColor().getBrightness(), 0f);
        send(device, "000000000000");
        // the up/down run has ended and nothing more is sent: the locks are let go
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        send(device, BixiDevice.TOP_TO_BOTTOM);
        // Desk was on since setup, so one top-to-bottom turns it off.
        assertEquals(LFXPowerState.OFF, desk.getPowerState());

        // bottom to top: the next bulb blinks and becomes current; the previous one is left alone
        send(device, BixiDevice.BOTTOM_TO_TOP);
        assertEquals("d073d5000002", RuntimeEnvironment.getApplication().getSharedPreferences("LFX_LIGHT", Context.MODE_PRIVATE)
                .getString("LFX_LIGHT_CURRENT", null));
        // The blink leaves both bulbs in the power state they had: both off.
        assertEquals(LFXPowerState.OFF, desk.getPowerState());
        assertEquals(LFXPowerState.OFF, bedside.getPowerState());
        // Renaming Desk on the client leaves the row stored at position 1 still named Bedside.
        desk.setLabel("Desk lamp");
        assertEquals("Bedside", DBManager.getLight(1, LightType.LIFX).name);
        send(device, BixiDevice.TOP_TO_BOTTOM);
        // Bedside is now current, so the toggle lands on it instead of Desk.
        assertEquals(LFXPowerState.ON, bedside.getPowerState());

        // With every bulb removed from the client, the next toggle finds none and broadcasts this
        // toast text.
        LFXClient.reset();
        send(device, BixiDevice.TOP_TO_BOTTOM);
        assertEquals("Connection lost - Please check your LIFX Connection", lastToast());
    }

    @Test
    public void colourGestureOnABulbThatHasNotReportedItsColourYetKeepsItsLastKnownBrightness() {
        LFXClient.reset();
        // A null colour is a bulb with nothing reported yet. The stored lastKnownBrightness 0.6
        // and lastKnownKelvin 3500 must fill in the colour the gesture sends.
        LFXLight desk = LFXClient.addBulb("d073d5000001", "Desk", LFXPowerState.ON, null);
        Light stored = new Light(desk);
        stored.lastKnownBrightness = 0.6f;
        stored.lastKnownKelvin = 3500;
        stored.save();
        BixiDevice device = BleTestHelper.connectedDevice("0A02000000000000", "0201151613141718");

        send(device, BixiDevice.LEFT_TO_RIGHT);
        assertEquals(360f, desk.getColor().getHue(), 0f);
        assertEquals(0.6f, desk.getColor().getBrightness(), 0f);
        assertEquals(3500, desk.getColor().getKelvin());
    }

    @Test
    public void theCurrentBulbDeletedOnTheScreenTheGesturesGoToTheFirstBulbLeft() {
        LFXClient.reset();
        LFXLight desk = LFXClient.addBulb("d073d5000001", "Desk", LFXPowerState.OFF, LFXHSBKColor.getColor(120f, 1f, 0.8f, 3500));
        LFXLight bedside = LFXClient.addBulb("d073d5000002", "Bedside", LFXPowerState.OFF, LFXHSBKColor.getColor(240f, 0.5f, 0.4f, 2700));
        new Light(desk).save();
        Light stored = new Light(bedside);
        stored.position = 1;
        stored.save();
        // Desk is made current before the screen deletes it, so the test covers the current bulb
        // vanishing.
        RuntimeEnvironment.getApplication().getSharedPreferences("LFX_LIGHT", Context.MODE_PRIVATE).edit()
                .putString("LFX_LIGHT_CURRENT", "d073d5000001").commit();
        BixiDevice device = BleTestHelper.connectedDevice("0A02000000000000", "0201151613141718");
        LifxActivity lifx = MainScreen.open(MainScreen.tapDrawerEntry(MainScreen.start(), R.id.lifx_layout), LifxActivity.class);
        Ui.contextMenu((GridView) lifx.findViewById(R.id.hue_gridview), 0, 0);
        // After deleting grid item 0 (Desk), Bedside moves up to position 0.
        assertEquals("Bedside", DBManager.getLight(0, LightType.LIFX).name);

        send(device, BixiDevice.TOP_TO_BOTTOM);
        // Gestures fall back to Bedside, the first bulb left, and the toggle turns it on.
        assertEquals(LFXPowerState.ON, bedside.getPowerState());
    }

    /**
     * Adds the shared header to each code and fails if the device refuses to send. Idling lets
     * handling finish before the caller asserts.
     */
    private static void send(BixiDevice device, String gesture) {
        assertTrue(device.sendGesture("0A" + gesture));
        BleTestHelper.idle();
    }

    /**
     * Scans sent broadcasts from newest to oldest and returns the data extra of the latest
     * ACTION_TOAST, or null if none was sent.
     */
    private static String lastToast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BixiBroadcastEmetter.ACTION_TOAST.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra(BixiBroadcastEmetter.EXTRA_DATA);
            }
        }
        return null;
    }
}

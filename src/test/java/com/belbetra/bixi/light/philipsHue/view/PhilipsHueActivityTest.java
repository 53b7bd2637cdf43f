/*
 * Tests the Hue bridge screen: finding, linking and reconnecting a bridge, picking one of several
 * bridges, a bridge that stops answering, adding and deleting bridge lights, and recreating or
 * leaving the screen during the link wait. setUp resets the SDK and clears the stored username and
 * last address. Each test therefore starts unpaired, with one unlinked bridge at BRIDGE_IP holding
 * Kitchen and Hall. Opening the screen goes through the main screen's drawer entry, and idling
 * lets the SDK's timed polling run.
 */
package com.belbetra.bixi.light.philipsHue.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.philipsHue.HueSharedPreferences;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.standin.Ui;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhilipsHueActivityTest {

    private static final String BRIDGE_IP = "127.0.0.1";

    private HueSharedPreferences prefs;
    private PHBridge bridge;

    @Before
    public void setUp() {
        PHHueSDK.reset();
        prefs = HueSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUsername(null);
        prefs.setLastConnectedIPAddress(null);
        bridge = PHHueSDK.registerBridge(BRIDGE_IP, "00:17:88:00:00:01",
                new PHLight("1", "Kitchen", "00:17:88:01:00:00:00:01-0b", "LCT001", new PHLightState()),
                new PHLight("2", "Hall", "00:17:88:01:00:00:00:02-0b", "LCT001", new PHLightState()));
    }

    @Test
    public void bridgeIsFoundLinkedWithItsButtonRememberedAndReconnected() {
        PhilipsHueActivity first = open();
        Ui.idleFor(5000);
        // error 101 every second: nothing is connected or stored until the button is pressed
        assertConnectLabel(first, R.string.disconnectedCap);
        assertNull(prefs.getLastConnectedIPAddress());
        // The latest dialog is the link-wait progress dialog, still open after five seconds of
        // refused attempts.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Press the link button on the bridge", shadowOf(waiting).getMessage().toString());
        assertTrue(waiting.isShowing());

        bridge.pressLinkButton();
        // One second after the press: the wait dialog closes, the label reads connected, the
        // address is stored and the bridge knows the stored username.
        Ui.idleFor(1000);
        assertFalse(waiting.isShowing());
        assertConnectLabel(first, R.string.connected);
        assertEquals(BRIDGE_IP, prefs.getLastConnectedIPAddress());
        assertTrue(bridge.hasUser(prefs.getUsername()));

        // restart starts the SDK over; with the stored address and username, the new screen
        // reconnects to the same bridge object.
        PHHueSDK.restart();
        PhilipsHueActivity next = open();
        Ui.idleFor(1000);
        assertConnectLabel(next, R.string.connected);
        assertSame(bridge, PHHueSDK.getInstance().getSelectedBridge());
    }

    @Test
    public void bridgePickedFromTheListIsConnectedOnTheNextVisitAndTheOtherBridgesLinkWaitEnds() {
        // A second bridge with no lights. Item 1 in the bridge list is clicked, then only this
        // bridge's button is pressed.
        PHBridge other = PHHueSDK.registerBridge("127.0.0.2", "00:17:88:00:00:02");
        PhilipsHueActivity first = open();
        Ui.idleFor(1000);
        ListView bridges = first.findViewById(R.id.bridge_list);
        bridges.performItemClick(bridges.getChildAt(1), 1, 1);
        other.pressLinkButton();
        Ui.idleFor(1000);
        assertConnectLabel(first, R.string.connected);

        PhilipsHueActivity again = open();
        Ui.idleFor(1000);
        assertConnectLabel(again, R.string.connected);
        // On the second visit a link-wait dialog is still showing. It closes within 30 s of idle,
        // and the stored address stays on the picked bridge.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        Ui.idleFor(30000);
        assertFalse(waiting.isShowing());
        assertEquals("127.0.0.2", prefs.getLastConnectedIPAddress());
    }

    @Test
    public void bridgeNotAnsweringIsShownAndForgottenThenNoBridgeIsFound() {
        bridge.pressLinkButton();
        open();
        // open() with no idle is already enough for the address to be stored.
        assertEquals(BRIDGE_IP, prefs.getLastConnectedIPAddress());

        PHHueSDK.restart();
        // After a restart, the stored bridge stops answering. The screen shows the message, reads
        // disconnected and clears the stored address.
        bridge.setAnswering(false);
        PhilipsHueActivity notAnswering = open();
        Ui.idleFor(1000);
        assertEquals("Bridge not responding", latestDialogMessage());
        assertConnectLabel(notAnswering, R.string.disconnectedCap);
        assertNull(prefs.getLastConnectedIPAddress());

        // With no stored address a search runs. The only bridge still does not answer, so none is
        // found and none is selected.
        PHHueSDK.restart();
        PhilipsHueActivity search = open();
        Ui.idleFor(1000);
        assertEquals("No bridge found", latestDialogMessage());
        assertConnectLabel(search, R.string.disconnectedCap);
        assertNull(PHHueSDK.getInstance().getSelectedBridge());
    }

    @Test
    public void bridgeLightsAreListedPickedAndDeleted() {
        // A LIFX row in the same table checks that deleting a Hue light leaves other kinds alone.
        Light desk = new Light();
        desk.name = "Desk";
        desk.uniqID = "d073d5000001";
        desk.isLifx = true;
        desk.save();
        bridge.pressLinkButton();
        PhilipsHueActivity hue = open();

        // Picking Hall first stores it at position 0 and makes it current. Kitchen then goes to
        // position 1, and Hall stays current.
        pickLight(hue, 1);
        assertEquals("Hall", lightAtPosition(0).name);
        assertEquals("2", hueLightPrefs().getString("HUE_LIGHT_CURRENT", null));
        pickLight(hue, 0);
        assertEquals("Kitchen", lightAtPosition(1).name);
        assertEquals("2", hueLightPrefs().getString("HUE_LIGHT_CURRENT", null));

        GridView grid = hue.findViewById(R.id.hue_gridview);
        // The asserts pin Hall at adapter index 1 before that cell is deleted through its context
        // menu; the grid has two lights and the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Hall", ((Light) grid.getAdapter().getItem(1)).name);
        Ui.contextMenu(grid, 1, 0);

        List<Light> left = DBManager.getListCondition(Light.class, Light_Table.isHue.eq(true));
        // Kitchen is the only Hue row left and moves to position 0, the LIFX row keeps position 0,
        // and the grid loses one cell.
        assertEquals(1, left.size());
        assertEquals("1", left.get(0).uniqLongId);
        assertEquals("Kitchen", lightAtPosition(0).name);
        assertEquals(0, DBManager.getLight(0, LightType.LIFX).position);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void screenRecreatedKeepsOneBridgeViewAndAScreenLeftWhileWaitingForTheLinkButtonHearsNoMore() {
        ActivityController<PhilipsHueActivity> screen = Robolectric.buildActivity(PhilipsHueActivity.class,
                MainScreen.tapDrawerEntry(MainScreen.start(), R.id.hue_lights_layout)).setup();
        Ui.idleFor(2000);
        // recreate rebuilds the screen from saved state; exactly one PhilipsHueFragment must exist
        // afterwards.
        screen.recreate();
        Ui.idleFor(2000);
        int views = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            views += fragment instanceof PhilipsHueFragment ? 1 : 0;
        }
        assertEquals(1, views);

        // the user leaves the screen; then the bridge stops answering during its link wait
        screen.pause().stop().destroy();
        bridge.setAnswering(false);
        Ui.idleFor(2000);
        // The bridge stops answering only after the screen is destroyed, and the stored address
        // stays unset.
        assertNull(prefs.getLastConnectedIPAddress());
    }

    private static void pickLight(PhilipsHueActivity hue, int row) {
        GridView grid = hue.findViewById(R.id.hue_gridview);
        // The add cell is the last adapter item; its index is passed as both position and id.
        int plus = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(plus), plus, plus);
        Ui.idleFor(100);
        DialogFragment dialog = (DialogFragment) hue.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        // The search button fills the dialog's list, which must show both bridge lights before a
        // row is tapped.
        dialog.getDialog().findViewById(R.id.search_hue_dialog_bt).performClick();
        RecyclerView list = dialog.getDialog().findViewById(R.id.search_hue_dialog_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        Ui.tapRow(list, row);
        // Tapping a row must close the dialog, so the tag no longer resolves.
        assertNull(hue.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    private static Light lightAtPosition(int position) {
        return DBManager.getLight(position, LightType.HUE);
    }

    private static android.content.SharedPreferences hueLightPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HUE_LIGHT", Context.MODE_PRIVATE);
    }

    private static PhilipsHueActivity open() {
        return MainScreen.open(MainScreen.tapDrawerEntry(MainScreen.start(), R.id.hue_lights_layout), PhilipsHueActivity.class);
    }

    private static String latestDialogMessage() {
        // Fails with ClassCastException if the latest dialog is not an AlertDialog, and asserts it
        // is showing before reading its message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertConnectLabel(PhilipsHueActivity activity, int text) {
        // Compares the connect label with the string resource, so the check follows the resource
        // text.
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.hue_connect_tv)).getText().toString());
    }
}

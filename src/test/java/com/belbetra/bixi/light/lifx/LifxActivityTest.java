/*
 * Tests the LIFX screen against two bulbs registered with LFXClient before each test. One test
 * adds both through the search dialog and checks the stored rows, the current bulb, the grid and
 * the connection label. The other runs the screen through pause/resume, recreate and destroy. It
 * uses reflection to count listeners on the shared local network context and counts the bulb-list
 * fragments.
 */
package com.belbetra.bixi.light.lifx;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.standin.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import lifx.java.android.client.LFXClient;
import lifx.java.android.entities.LFXHSBKColor;
import lifx.java.android.entities.LFXTypes.LFXPowerState;
import lifx.java.android.network_context.LFXNetworkContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LifxActivityTest {

    @Before
    public void setUp() {
        // Desk is on with HSBK brightness 0.8, and Bedside is off with brightness 0.4. The later
        // asserts on stored state come from these two bulbs.
        LFXClient.reset();
        LFXClient.addBulb("d073d5000001", "Desk", LFXPowerState.ON, LFXHSBKColor.getColor(120f, 1f, 0.8f, 3500));
        LFXClient.addBulb("d073d5000002", "Bedside", LFXPowerState.OFF, LFXHSBKColor.getColor(240f, 0.5f, 0.4f, 2700));
    }

    @Test
    public void networkStateIsShownAndBulbsArePickedInOrderTheFirstBecomingCurrent() {
        LifxActivity lifx = MainScreen.open(MainScreen.tapDrawerEntry(MainScreen.start(), R.id.lifx_layout), LifxActivity.class);
        assertConnectLabel(lifx, R.string.connected);

        // Picks Desk, then Bedside; each pick is stored at the next position, 0 then 1.
        pickBulb(lifx, 0);
        pickBulb(lifx, 1);

        Light desk = DBManager.getLight(0, LightType.LIFX);
        assertEquals("d073d5000001", desk.uniqID);
        // lastKnownState and lastKnownBrightness mirror Desk's ON power state and the 0.8
        // brightness in its colour.
        assertTrue(desk.lastKnownState);
        assertEquals(0.8f, desk.lastKnownBrightness, 0.001f);
        Light bedside = DBManager.getLight(1, LightType.LIFX);
        assertEquals("Bedside", bedside.name);
        assertFalse(bedside.lastKnownState);
        // Desk, the first bulb picked, is current, and the second pick does not replace it.
        assertEquals("d073d5000001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("LFX_LIGHT", Context.MODE_PRIVATE).getString("LFX_LIGHT_CURRENT", null));
        // Three cells: the two bulbs plus the trailing add cell that pickBulb taps.
        assertEquals(3, ((GridView) lifx.findViewById(R.id.hue_gridview)).getAdapter().getCount());

        // Disconnecting the shared network context must reach the screen's listener; the label
        // changes after the idle.
        LFXClient.getSharedInstance(lifx).getLocalNetworkContext().disconnect();
        Ui.idleFor(100);
        assertConnectLabel(lifx, R.string.disconnectedCap);
    }

    @Test
    public void screenResumedAndRecreatedKeepsOneNetworkListenerAndOneBulbListAndDropsItWhenClosed() throws Exception {
        // setup() runs create, start, resume and visible on a screen built from the drawer's
        // intent.
        ActivityController<LifxActivity> screen = Robolectric.buildActivity(LifxActivity.class,
                MainScreen.tapDrawerEntry(MainScreen.start(), R.id.lifx_layout)).setup();
        // Two extra pause/resume rounds still leave exactly one network listener.
        screen.pause().resume().pause().resume();
        assertEquals(1, networkListeners());
        // Counting LifxFragment instances after the recreate catches a list fragment added again
        // on top of the one restored from saved state.
        screen.recreate();
        Ui.idleFor(100);
        assertEquals(1, networkListeners());
        int lists = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof LifxFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        assertConnectLabel(screen.get(), R.string.connected);
        // Full teardown must leave no listener on the shared context.
        screen.pause().stop().destroy();
        assertEquals(0, networkListeners());
    }

    /**
     * Reads the private listeners list of LFXNetworkContext by reflection; if the field is
     * renamed, NoSuchFieldException fails the test.
     */
    private static int networkListeners() throws Exception {
        Field listeners = LFXNetworkContext.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(LFXClient.getSharedInstance(null).getLocalNetworkContext())).size();
    }

    private static void pickBulb(LifxActivity lifx, int row) {
        GridView grid = lifx.findViewById(R.id.hue_gridview);
        // The add cell is the last adapter item; its index is passed as both position and id.
        int plus = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(plus), plus, plus);
        Ui.idleFor(100);
        DialogFragment dialog = (DialogFragment) lifx.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        // The search button fills the dialog's list, which must show both registered bulbs before
        // a row is tapped.
        dialog.getDialog().findViewById(R.id.search_hue_dialog_bt).performClick();
        RecyclerView list = dialog.getDialog().findViewById(R.id.search_hue_dialog_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        Ui.tapRow(list, row);
        // Tapping a row must close the dialog, so the tag no longer resolves.
        assertNull(lifx.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    private static void assertConnectLabel(LifxActivity activity, int text) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.hue_connect_tv)).getText().toString());
    }
}

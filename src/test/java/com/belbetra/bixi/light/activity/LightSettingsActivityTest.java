/*
 * Drives the Hue light-ordering screen under Robolectric. Three Hue lights are stored at positions
 * 0 to 2, and only Kitchen and Hall are on the bridge. The screen is reached from the Hue screen's
 * settings menu, and the second row is dragged up one row by its handle with hand-built touch
 * events. The test then checks the order written to the HUE_LIGHT preferences, the database
 * positions after a delete from the grid, and what a reopened screen lists.
 */
package com.belbetra.bixi.light.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.philipsHue.view.PhilipsHueActivity;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.standin.Ui;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightSettingsActivityTest {

    @Test
    public void draggingALightUpSavesTheNewOrder() {
        // Clears whatever an earlier test registered before this test builds its own bridge with
        // two lights.
        PHHueSDK.reset();
        PHLight kitchen = new PHLight("1", "Kitchen", "00:17:88:01:00:00:00:01-0b", "LCT001", new PHLightState());
        PHLight hall = new PHLight("2", "Hall", "00:17:88:01:00:00:00:02-0b", "LCT001", new PHLightState());
        PHHueSDK.registerBridge("127.0.0.1", "00:17:88:00:00:01", kitchen, hall).pressLinkButton();
        save(kitchen, 0);
        save(hall, 1);
        // Cellar is only stored in the database; it is never given to the bridge.
        save(new PHLight("3", "Cellar", "00:17:88:01:00:00:00:03-0b", "LCT001", new PHLightState()), 2);
        PhilipsHueActivity hue = MainScreen.open(MainScreen.tapDrawerEntry(MainScreen.start(), R.id.hue_lights_layout), PhilipsHueActivity.class);
        shadowOf(hue).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent the menu click started, so it gets whatever
        // extras the Hue screen put in.
        LightSettingsActivity settings = Robolectric.buildActivity(LightSettingsActivity.class,
                shadowOf(hue).getNextStartedActivity()).setup().get();
        Ui.idleFor(100);

        DragListView list = settings.findViewById(R.id.drag_list_view);
        // Adapter position 1 holds Hall, the light saved at position 1; its row is the one
        // dragged.
        View second = list.getRecyclerView().getLayoutManager().findViewByPosition(1);
        View handle = second.findViewById(R.id.burger);
        // Touch coordinates are in list space. x is the row's left edge plus the handle's offset
        // inside the row plus half the handle's width, so the press lands on the burger handle. y
        // is the row's vertical middle.
        float x = second.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of a row higher and 20 ms later. With a 100 px row, y goes from
        // y-10 to y-100, so the last move sits one full row up, over the first row.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y - step * second.getHeight() / 10f, 0));
            Ui.idleFor(20);
        }
        // The release is at the same point as the last move. The 1 s idle lets the drop finish and
        // its save run before the preferences are read.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y - second.getHeight(), 0));
        Ui.idleFor(1000);

        // The saved order uses 1-based keys holding unique ids: Hall's id is under HUE_LIGHT_1,
        // Kitchen's under HUE_LIGHT_2, and Cellar keeps HUE_LIGHT_3.
        SharedPreferences order = RuntimeEnvironment.getApplication().getSharedPreferences("HUE_LIGHT", Context.MODE_PRIVATE);
        assertEquals("00:17:88:01:00:00:00:02-0b", order.getString("HUE_LIGHT_1", null));
        assertEquals("00:17:88:01:00:00:00:01-0b", order.getString("HUE_LIGHT_2", null));
        assertEquals("00:17:88:01:00:00:00:03-0b", order.getString("HUE_LIGHT_3", null));

        // Deleting Cellar from the grid renumbers the others in the dragged order.
        Ui.contextMenu((GridView) hue.findViewById(R.id.hue_gridview), 2, 0);
        // Kitchen, second after the drag, now sits at database position 1.
        assertEquals("1", DBManager.getLight(1, LightType.HUE).uniqLongId);

        // Reopened, the screen lists the dragged order, stored as positions with the rest of each row kept.
        shadowOf(hue).clickMenuItem(R.id.action_settings);
        LightSettingsActivity reopened = Robolectric.buildActivity(LightSettingsActivity.class,
                shadowOf(hue).getNextStartedActivity()).setup().get();
        Ui.idleFor(100);
        View first = ((DragListView) reopened.findViewById(R.id.drag_list_view)).getRecyclerView().getLayoutManager().findViewByPosition(0);
        assertEquals("Hall", ((TextView) first.findViewById(R.id.text)).getText().toString());
        // colorRightLeft is never set by this test, so its value only shows that the row's other
        // fields survived the reorder.
        Light stored = DBManager.getLight(0, LightType.HUE);
        assertEquals("2", stored.uniqLongId);
        assertEquals(-16502538, stored.colorRightLeft);
    }

    /**
     * Wraps a Hue light in a database Light, sets its position and persists it.
     */
    private static void save(PHLight phLight, int position) {
        Light light = new Light(phLight);
        light.position = position;
        light.save();
    }
}

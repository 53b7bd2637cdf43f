package com.belbetra.bixi.standin;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper, not a stand-in: what a user does on the light screens (tap a row of a
 * RecyclerView, long-press a cell and pick a context menu entry), with the main looper idled in
 * between. MainScreen opens the screens from the drawer.
 */
public final class Ui {

    private Ui() {
    }

    /**
     * A single tap (down, then up 50 ms later) on the row at this adapter position.
     */
    public static void tapRow(RecyclerView list, int position) {
        idleFor(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    /**
     * A long press on the cell at this position opens its context menu; the entry at menuIndex is
     * picked.
     */
    public static void contextMenu(AbsListView list, int position, int menuIndex) {
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        idleFor(100);
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(menuIndex), menuIndex, menu.getItemIdAtPosition(menuIndex));
        idleFor(100);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

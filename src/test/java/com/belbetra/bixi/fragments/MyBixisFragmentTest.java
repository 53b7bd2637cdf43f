/*
 * Checks the grid of saved devices on MyBixiActivity. A connected device and a saved one out of
 * reach fill the first two cells, followed by a tile for adding a device. The helpers build each
 * cell view from the adapter to read its name, icon and plus sign, and click a cell to return the
 * activity it started. Tapping the connected cell or the tile opens DeviceScanActivity with
 * different extras, and tapping the absent device opens nothing. A long press with confirmation
 * unpairs the device and deletes its record, and recreating the activity must leave one fragment.
 */
package com.belbetra.bixi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBixisFragmentTest {

    private static final String AWAY = "C4:BE:84:00:00:02";

    @Test
    public void storedDevicesShowTheirStateOpenAddAndUnpairOnLongPress() {
        final BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        // Saved directly and never brought in reach, so its cell is grey and tapping it starts
        // nothing.
        BixiBean away = new BixiBean();
        away.bixiAddress = AWAY;
        away.bixiName = "Bixi away";
        away.save();
        ActivityController<?> list = BleTestHelper.start(MyBixiActivity.class);
        Activity screen = list.get();
        GridView grid = screen.findViewById(R.id.my_bixis_grid_view);

        assertEquals(3, grid.getAdapter().getCount());
        assertCell(grid, 0, "Bixi", R.drawable.bixi_blue);
        assertCell(grid, 1, "Bixi away", R.drawable.bixi_grey);
        assertCell(grid, 2, screen.getString(R.string.new_bixi), R.drawable.bixi_grey);

        // The connected cell opens scanning for that saved device, by address, with the new-device
        // flag false; the default of true makes a missing extra fail.
        Intent opened = click(screen, grid, 0);
        assertEquals(DeviceScanActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BixiDevice.ADDRESS, opened.getStringExtra(DeviceScanActivity.BUNDLE_BIXI));
        assertFalse(opened.getBooleanExtra(DeviceScanActivity.BUNDLE_NEW_BIXI, true));
        assertNull(click(screen, grid, 1));
        // The last tile starts scanning for a new device; the default of false makes a missing
        // flag fail.
        Intent added = click(screen, grid, 2);
        assertEquals(DeviceScanActivity.class.getName(), added.getComponent().getClassName());
        assertEquals(true, added.getBooleanExtra(DeviceScanActivity.BUNDLE_NEW_BIXI, false));

        // Long-pressing the connected cell asks for confirmation; after yes, the device is neither
        // bonded nor connected, its record is gone, and the away device moves to position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleTestHelper.idleUntil(() -> !device.isBonded() && !device.isConnected(), "device unpaired");
        assertNull(DBManager.getBixi(BixiDevice.ADDRESS));
        assertEquals(2, grid.getAdapter().getCount());
        assertCell(grid, 0, "Bixi away", R.drawable.bixi_grey);

        // After recreation the fragment manager must hold exactly one fragment, not a restored one
        // plus a new one.
        list.recreate();
        BleTestHelper.idle();
        assertEquals(1, ((MyBixiActivity) list.get()).getSupportFragmentManager().getFragments().size());
    }

    private static void assertCell(GridView grid, int position, String name, int icon) {
        View cell = grid.getAdapter().getView(position, null, grid);
        assertEquals(name, ((TextView) cell.findViewById(R.id.my_bixi_name_item)).getText().toString());
        ImageView image = cell.findViewById(R.id.my_bixi_icon_item);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The plus sign shows only on the last cell, the add tile.
        assertEquals(position == grid.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE,
                cell.findViewById(R.id.plus_image).getVisibility());
    }

    private static Intent click(Activity screen, GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        BleTestHelper.idle();
        // Null when the click started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }
}

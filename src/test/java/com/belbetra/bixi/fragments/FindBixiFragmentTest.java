/*
 * Checks the scan screen's pager of found devices. With Bluetooth on, the fragment first shows a
 * loading view. A 10-second scan that finds nothing replaces it with the no-data view and hides
 * the pager. After two devices come in reach and try-again is tapped, a second 10-second scan
 * shows one page per device, each with its name and a signal icon chosen from its RSSI.
 */
package com.belbetra.bixi.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindBixiFragmentTest {

    @Test
    public void devicesFoundByTheScanShowInThePagerAndNoneShowsTryAgain() {
        BleTestHelper.bluetoothOn();
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        activity.pushFragment(new FindBixiFragment());
        BleTestHelper.idle();
        ViewPager pager = activity.findViewById(R.id.slider_pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());

        // Ten seconds of idle time lets the scan finish while no device is in reach.
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.findbixi_nodata_container).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());

        BixiDevice near = new BixiDevice();
        // An RSSI of -38 must map to signal_very_good, and -91 to signal_very_low.
        near.setRssi(-38);
        near.comeInReach();
        BixiDevice far = new BixiDevice("C4:BE:84:00:00:02", "Bixi-2");
        far.setRssi(-91);
        far.comeInReach();
        activity.findViewById(R.id.tryagain_btn).performClick();
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.findbixi_nodata_container).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        Map<String, Integer> icons = new HashMap<>();
        // Pages are read from the pager's child views, whose order is not asserted, so the names
        // are sorted and the icons are keyed by name.
        for (int i = 0; i < pager.getChildCount(); i++) {
            String name = ((TextView) pager.getChildAt(i).findViewById(R.id.found_device_name)).getText().toString();
            names.add(name);
            icons.put(name, shadowOf(((ImageView) pager.getChildAt(i).findViewById(R.id.bixi_wifi_state)).getDrawable()).getCreatedFromResId());
        }
        names.sort(null);
        assertEquals(Arrays.asList(BixiDevice.NAME, "Bixi-2"), names);
        assertEquals(Map.of(BixiDevice.NAME, R.drawable.signal_very_good, "Bixi-2", R.drawable.signal_very_low), icons);
    }
}

package com.belbetra.bixi.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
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
import java.util.List;

import static org.junit.Assert.assertEquals;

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

        BleTestHelper.idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.findbixi_nodata_container).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());

        new BixiDevice().comeInReach();
        new BixiDevice("C4:BE:84:00:00:02", "Bixi-2").comeInReach();
        activity.findViewById(R.id.tryagain_btn).performClick();
        BleTestHelper.idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.findbixi_nodata_container).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            names.add(((TextView) pager.getChildAt(i).findViewById(R.id.found_device_name)).getText().toString());
        }
        names.sort(null);
        assertEquals(Arrays.asList(BixiDevice.NAME, "Bixi-2"), names);
    }
}

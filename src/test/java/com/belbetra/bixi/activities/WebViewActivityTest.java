/*
 * Checks that guide pages open in `WebViewActivity` with the right URL and action-bar title. They
 * are reached from the four drawer entries of the main screen, and from the video-tutorial choice
 * in a device's settings. The `MainScreen` helpers start the main screen, tap a drawer entry, and
 * turn a started intent into a built activity. The settings test saves a device first, because the
 * settings screen is opened with that record as its argument.
 */
package com.belbetra.bixi.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.settings.BixiSettingsActivity;
import com.belbetra.bixi.standin.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void drawerGuidesShowTheirPageUnderTheirTitle() {
        // Each row holds the drawer entry's layout id, the URL its page must load, and the string
        // id of its title.
        Object[][] guides = {
                {R.id.quick_guide_layout, "http://docs.example/quickguide", R.string.quick_guide},
                {R.id.device_setup_layout, "http://docs.example/device-setup", R.string.device_setup},
                {R.id.gesture_tips_layout, "http://docs.example/gesture-tips", R.string.tips},
                {R.id.faq_layout, "http://docs.example/faq", R.string.faq},
        };
        DeviceScanActivity main = MainScreen.start();
        for (Object[] guide : guides) {
            // The same main screen is reused for every entry, so each tap is checked on its own.
            WebViewActivity page = MainScreen.open(MainScreen.tapDrawerEntry(main, (Integer) guide[0]), WebViewActivity.class);
            // Robolectric records the last URL handed to the WebView, so no page is actually
            // fetched.
            assertEquals(guide[1], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals(main.getString((Integer) guide[2]), page.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void deviceSettingsVideoTutorialOpensTheSetupPage() {
        // The settings screen needs a stored device to receive as `ARG_BIXI`.
        BixiBean bixi = new BixiBean("Bixi");
        bixi.bixiAddress = "C4:BE:84:00:00:01";
        bixi.save();
        BixiSettingsActivity settings = MainScreen.open(
                new Intent(RuntimeEnvironment.getApplication(), BixiSettingsActivity.class).putExtra(BixiSettingsActivity.ARG_BIXI, bixi),
                BixiSettingsActivity.class);

        Switch browse = (Switch) settings.findViewById(R.id.browser_switch);
        // Tapping the switch opens a dialog. Its neutral button is the video-tutorial choice, and
        // idling runs the work that this choice posts.
        browse.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        MainScreen.idle();

        // Choosing the tutorial leaves the browse switch off.
        assertFalse(browse.isChecked());
        WebViewActivity page = MainScreen.open(shadowOf(settings).getNextStartedActivity(), WebViewActivity.class);
        // This setup page comes from a different address than the drawer's device-setup guide,
        // even though it shares that title.
        assertEquals("http://vendor.example/device-setup",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(settings.getString(R.string.device_setup), page.getSupportActionBar().getTitle());
    }
}

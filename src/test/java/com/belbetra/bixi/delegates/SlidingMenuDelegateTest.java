/*
 * Checks the navigation drawer shown by the main screen and by the device list. The first test
 * saves a BixiBean and marks its address as current in the default preferences. It then taps every
 * drawer entry and checks three things: which activity starts, that the manifest resolves it, and
 * which bean is passed to the GoPro and tutorial screens. It also opens MyBixiActivity as if from
 * the splash screen, where the list's own entry starts nothing while the others still work. The
 * second test taps the two entries that need a current device, once with no address stored and
 * once with an address no saved bean has, and expects a toast and no start each time.
 */
package com.belbetra.bixi.delegates;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.ConfigProfilesActivity;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.activities.PolicyActivity;
import com.belbetra.bixi.activities.SplashActivity;
import com.belbetra.bixi.activities.SupportActivity;
import com.belbetra.bixi.activities.WebViewActivity;
import com.belbetra.bixi.bose.view.activity.BoseActivity;
import com.belbetra.bixi.goPro.view.GoProActivity;
import com.belbetra.bixi.http.HttpNewActivity;
import com.belbetra.bixi.light.lifx.LifxActivity;
import com.belbetra.bixi.light.philipsHue.view.PhilipsHueActivity;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.phone.PhoneActivity;
import com.belbetra.bixi.settings.SettingsActivity;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.tutorial.StartTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuDelegateTest {

    /**
     * Address of the bean saved as the current device; the GoPro and tutorial intents must carry a
     * bean with this address.
     */
    private static final String ADDRESS = "C4:BE:84:00:00:01";

    @Test
    public void eachEntryOpensItsScreen() {
        BixiBean bixi = new BixiBean("Bixi");
        bixi.bixiAddress = ADDRESS;
        bixi.save();
        prefs().edit().putString("CURRENT_BIXI_ADDRESS", ADDRESS).commit();
        // Pairs of a drawer view id and the activity its tap must start; four entries share
        // WebViewActivity, so for them only the class is checked, not the page.
        Object[][] entries = {
                {R.id.my_bixi_layout, MyBixiActivity.class},
                {R.id.gopro_layout, GoProActivity.class},
                {R.id.hue_lights_layout, PhilipsHueActivity.class},
                {R.id.lifx_layout, LifxActivity.class},
                {R.id.bose_layout, BoseActivity.class},
                {R.id.phone_layout, PhoneActivity.class},
                {R.id.config_bixi_layout, ConfigProfilesActivity.class},
                {R.id.http_config_layout, HttpNewActivity.class},
                {R.id.settings_layout, SettingsActivity.class},
                {R.id.quick_guide_layout, WebViewActivity.class},
                {R.id.device_setup_layout, WebViewActivity.class},
                {R.id.gesture_tips_layout, WebViewActivity.class},
                {R.id.faq_layout, WebViewActivity.class},
                {R.id.tutorial_layout_drawer, StartTutorialActivity.class},
                {R.id.help_layout, SupportActivity.class},
                {R.id.legacy_layout, PolicyActivity.class},
        };
        DeviceScanActivity main = MainScreen.start();
        for (Object[] entry : entries) {
            // Returns the intent that the tap started, or null when nothing started.
            Intent started = MainScreen.tapDrawerEntry(main, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // the manifest declares it, so Android would start it
            assertNotNull(main.getPackageManager().resolveActivity(started, 0));
            // These two entries pass the current device along under different extra keys: GoPro
            // under its ARG_BIXI constant, the tutorial under the literal "ARG_CURRENT_BIXI".
            if (entry[1] == GoProActivity.class) {
                assertEquals(ADDRESS, started.<BixiBean>getParcelableExtra(GoProActivity.ARG_BIXI).bixiAddress);
            } else if (entry[1] == StartTutorialActivity.class) {
                assertEquals(ADDRESS, started.<BixiBean>getParcelableExtra("ARG_CURRENT_BIXI").bixiAddress);
            }
        }

        // the device list opened from the start screen shows the same drawer, without a second copy of itself
        Intent fromSplash = new Intent(main, MyBixiActivity.class)
                .putExtra(SplashActivity.ARG_COME_FROM, SplashActivity.class.getSimpleName());
        MyBixiActivity list = MainScreen.open(fromSplash, MyBixiActivity.class);
        // Tapping the list's own entry must start nothing, while the help entry still opens
        // SupportActivity.
        assertNull(MainScreen.tapDrawerEntry(list, R.id.my_bixi_layout));
        assertEquals(SupportActivity.class.getName(),
                MainScreen.tapDrawerEntry(list, R.id.help_layout).getComponent().getClassName());
    }

    @Test
    public void entriesThatNeedTheCurrentDeviceSaySoWithoutOne() {
        DeviceScanActivity main = MainScreen.start();
        // The two entries that the first test saw carrying the current device.
        int[] needDevice = {R.id.gopro_layout, R.id.tutorial_layout_drawer};
        for (int entry : needDevice) {
            // The toast is reset before each tap so that an earlier toast cannot satisfy the
            // check; with no address stored, each tap must start nothing and show the connection
            // toast.
            ShadowToast.reset();
            assertNull(MainScreen.tapDrawerEntry(main, entry));
            assertEquals(main.getString(R.string.make_sure_connection), ShadowToast.getTextOfLatestToast());
        }

        // the device stored last was removed since
        prefs().edit().putString("CURRENT_BIXI_ADDRESS", ADDRESS).commit();
        // Now an address is stored, but no bean with it was saved in this test, and the outcome
        // must be the same.
        for (int entry : needDevice) {
            ShadowToast.reset();
            assertNull(MainScreen.tapDrawerEntry(main, entry));
            assertEquals(main.getString(R.string.make_sure_connection), ShadowToast.getTextOfLatestToast());
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}

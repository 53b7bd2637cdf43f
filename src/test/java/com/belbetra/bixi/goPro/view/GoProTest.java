/*
 * Exercises the GoPro screen end to end under Robolectric. openFromDrawer stores a device and the
 * camera address, opens the home screen and taps its camera entry to get the GoProActivity intent.
 * joinCameraWifi then sets Wi-Fi connection info and broadcasts a network change. Buttons are
 * clicked, and waitFor polls the camera and the views while advancing the main looper. The camera
 * field is shared with tearDown, which closes it after each test.
 */
package com.belbetra.bixi.goPro.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbetra.bixi.GoProPreferencesActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.goPro.manager.GoProControlManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.standin.GoProCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoProTest {

    private GoProCamera camera;

    @After
    public void tearDown() {
        if (camera != null) {
            camera.close();
        }
    }

    @Test
    public void settingsButtonsAndGalleryReachTheCamera() throws Exception {
        camera = new GoProCamera("secret", 1);
        ActivityController<GoProActivity> screen = openFromDrawer(camera.address());
        GoProActivity goPro = screen.get();
        // A first visit, with no Wi-Fi name or password yet, asks for them.
        assertEquals(GoProPreferencesActivity.class.getName(), shadowOf(goPro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((WifiManager) goPro.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().isEmpty());
        GridView gallery = goPro.findViewById(R.id.gopro_photos_grid_view);
        // With the camera built with 1 above, the gallery first lists one item and a single photo
        // later brings the media count to 2. This load happens before joinCameraWifi is ever
        // called, using only the stored address.
        waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1);

        shadowOf(goPro).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(goPro).getNextStartedActivity();
        assertEquals(GoProPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // The GoPro screen is paused and stopped while settings are on top and restarted
        // afterwards, so the test covers its return with a newly saved name and password.
        screen.pause().stop();
        GoProPreferencesActivity preferences = Robolectric.buildActivity(GoProPreferencesActivity.class, settings).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(R.id.preferences_frame);
        ((EditTextPreference) fragment.findPreference("SSID")).setText("GP54321");
        ((EditTextPreference) fragment.findPreference("PW")).setText("secret");
        preferences.finish();
        screen.restart().resume();
        // The Wi-Fi is joined only after the settings exist, and its SSID matches the one just
        // typed.
        joinCameraWifi(goPro);

        goPro.findViewById(R.id.button_photo).performClick();
        waitFor(() -> camera.mode() == GoProCamera.Mode.PHOTO);
        // waitFor moves the main looper only 20 ms per poll, so a 1.5 s jump lets delayed work
        // posted after the mode change run before the test waits for the new file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> camera.media().size() == 2);

        goPro.findViewById(R.id.button_video).performClick();
        waitFor(() -> camera.mode() == GoProCamera.Mode.VIDEO);
        // The same jump lets delayed work after the switch to video run before recording is
        // expected to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(camera::recording);
        goPro.findViewById(R.id.stop_video).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> !camera.recording());
        // One starting file, one photo and one video give these three names in order.
        assertEquals(Arrays.asList("GOPR0001.JPG", "GOPR0002.JPG", "GOPR0003.MP4"), camera.media());

        goPro.findViewById(R.id.gallery_title).performClick();
        // Tapping the gallery title reloads it. Both the adapter count and the number of drawn
        // children must reach 3.
        waitFor(() -> gallery.getAdapter().getCount() == 3 && gallery.getChildCount() == 3);
        // Row 1 counts as loaded once the camera has served both JPG names and that row's progress
        // spinner is gone.
        waitFor(() -> camera.served().containsAll(Arrays.asList("GOPR0001.JPG", "GOPR0002.JPG"))
                && gallery.getChildAt(1).findViewById(R.id.photo_thumb_progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) gallery.getChildAt(1).findViewById(R.id.grid_item_image)).getDrawable());
        // Rebinding row 1 three times with a null convertView, as when a row scrolls back in, must
        // not start new Picasso dispatcher threads, so the count taken here must still hold
        // afterwards.
        long loaderThreads = picassoThreads();
        for (int i = 0; i < 3; i++) {
            gallery.getAdapter().getView(1, null, gallery); // the row scrolled out and back in
        }
        assertEquals(loaderThreads, picassoThreads());

        // Clicking the photo row opens the details container, and the full picture becomes visible
        // once it has loaded.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        ImageView picture = goPro.findViewById(R.id.media_img);
        assertEquals(View.VISIBLE, goPro.findViewById(R.id.media_details_container).getVisibility());
        waitFor(() -> picture.getVisibility() == View.VISIBLE);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void burstButtonOnTheCameraWifiTakesABurst() throws Exception {
        camera = new GoProCamera("secret", 1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SSID", "GP54321").putString("PW", "secret").apply();
        // recreate() simulates a rotation. Exactly one GoProFragment must be attached afterwards,
        // so a fragment re-added on recreation would show as a count of 2.
        GoProActivity goPro = openFromDrawer(camera.address()).recreate().get(); // turned
        assertEquals(1, goPro.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GoProFragment).count());
        joinCameraWifi(goPro);

        goPro.findViewById(R.id.burst_photo).performClick();
        waitFor(() -> camera.mode() == GoProCamera.Mode.BURST);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The one starting file plus a burst of three makes 4.
        waitFor(() -> camera.media().size() == 4);
    }

    @Test
    public void aCameraThatDoesNotAnswerLeavesTheGalleryEmpty() throws Exception {
        int closed;
        // Binding port 0 picks a free loopback port, and closing the socket at the end of the try
        // leaves a port that nothing listens on. Connecting to it fails with a ConnectException,
        // which the screen shows in a toast.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        GoProActivity goPro = openFromDrawer("127.0.0.1:" + closed).get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        // After the failure, the no-data view is shown, the waiting view is hidden and no adapter
        // was ever set.
        assertEquals(View.VISIBLE, goPro.findViewById(R.id.media_no_data_view).getVisibility());
        assertEquals(View.GONE, goPro.findViewById(R.id.media_waiting_view).getVisibility());
        assertEquals(null, ((GridView) goPro.findViewById(R.id.gopro_photos_grid_view)).getAdapter());
    }

    /** The drawer of the home screen, with a stored device, then its camera entry. */
    private static ActivityController<GoProActivity> openFromDrawer(String cameraAddress) {
        Context app = RuntimeEnvironment.getApplication();
        BixiBean bixi = new BixiBean();
        bixi.bixiAddress = "C4:BE:84:00:00:01";
        bixi.bixiName = "Bixi";
        // The device and CURRENT_BIXI_ADDRESS are stored before the home screen is built, because
        // setup() runs its create-start-resume cycle at once.
        bixi.save();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("CURRENT_BIXI_ADDRESS", bixi.bixiAddress)
                .putString(GoProControlManager.PREF_GOPRO_ADDRESS, cameraAddress).apply();
        MyBixiActivity home = Robolectric.buildActivity(MyBixiActivity.class,
                new Intent(app, MyBixiActivity.class).putExtra("ARG_COME_FROM", "SplashActivity")).setup().get();
        home.findViewById(R.id.gopro_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GoProActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity so that callers can pause, restart
        // or recreate it.
        return Robolectric.buildActivity(GoProActivity.class, intent).setup();
    }

    /** The phone joins the camera's Wi-Fi network, whose addresses are 10.5.5.x. */
    private static void joinCameraWifi(Context context) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("GP54321");
        shadowOf(info).setInetAddress(InetAddress.getByName("10.5.5.101"));
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast carries a CONNECTED Wi-Fi NetworkInfo for NETWORK_STATE_CHANGED_ACTION
        // receivers. Idling the main looper delivers it before the method returns.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long picassoThreads() {
        // Counts every live thread in the JVM named Picasso-Dispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 8 s of wall time. Each failed check past the deadline fails
        // the test with "timed out".
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // The clock goes on as well: Picasso's dispatcher hands on its results after a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

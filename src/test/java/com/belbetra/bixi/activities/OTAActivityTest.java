package com.belbetra.bixi.activities;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.FirmwareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OTAActivityTest {

    private FirmwareServer server;

    @Before
    public void startServer() throws Exception {
        server = new FirmwareServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FIRMWARE_URL", server.url(FirmwareServer.LATEST)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firmwareThatFailsToDownloadOrIsTooSmallIsNotSent() {
        OTAActivity activity = Robolectric.buildActivity(OTAActivity.class).setup().get();
        String failed = activity.getString(R.string.smt_wrong_dl_firmware);

        // Nothing published yet: the server answers 404.
        activity.findViewById(R.id.bt_pref_scan_ota_bixi).performClick();
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("GET " + FirmwareServer.LATEST), server.requests());

        // 10 KiB is not more than 10 KiB.
        ShadowToast.reset();
        server.publish(FirmwareServer.LATEST, new byte[10 * 1024 + 1023]);
        activity.findViewById(R.id.bt_pref_scan_ota_bixi).performClick();
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.requests().size());

        assertNull(shadowOf(activity).getNextStartedService());
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

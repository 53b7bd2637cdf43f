/*
 * Covers the HTTP gesture profile from set-up to use. openWizard opens HttpNewActivity from the
 * scan screen, step fills one wizard page and presses next, and configure runs four steps in the
 * wizard's order. Tests then read the saved PREF_PROFILE_USER values, send gestures from a
 * connected device to a local server, or look for HttpHelper log lines when nothing can be sent.
 */
package com.belbetra.bixi.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.WebServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpProfileTest {

    @Test
    public void wizardSavesAddressMethodAndBodyForEachGesture() {
        // Port 1 addresses are only saved here and never contacted.
        Activity wizard = configure("http://127.0.0.1:1/lights", "http://127.0.0.1:1/status",
                "http://127.0.0.1:1/alarm", "http://127.0.0.1:1/scene");
        // The wizard finishes itself after the fourth step.
        assertTrue(wizard.isFinishing());

        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        assertEquals("http://127.0.0.1:1/lights", p.getString("PREF_PARAM_HTTP_URI_LEFT_RIGHT", null));
        // Methods are stored as ints. From these assertions, POST is 2, GET is 1, DELETE is 3 and
        // PUT is 4.
        assertEquals(2, p.getInt("PREF_PARAM_HTTP_METHODE_LEFT_RIGHT", 0));
        // The body is stored exactly as typed, newline included, and a gesture without a body has
        // no body key at all.
        assertEquals("state=on\nlevel=80", p.getString("PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT", null));
        assertEquals("http://127.0.0.1:1/status", p.getString("PREF_PARAM_HTTP_URI_RIGHT_LEFT", null));
        assertEquals(1, p.getInt("PREF_PARAM_HTTP_METHODE_RIGHT_LEFT", 0));
        assertNull(p.getString("PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT", null));
        assertEquals("http://127.0.0.1:1/alarm", p.getString("PREF_PARAM_HTTP_URI_TOP_BOTTOM", null));
        assertEquals(3, p.getInt("PREF_PARAM_HTTP_METHODE_TOP_BOTTOM", 0));
        assertEquals("http://127.0.0.1:1/scene", p.getString("PREF_PARAM_HTTP_URI_BOTTOM_TOP", null));
        assertEquals(4, p.getInt("PREF_PARAM_HTTP_METHODE_BOTTOM_TOP", 0));
        assertEquals("scene=night&fade=5", p.getString("PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP", null));

    }

    @Test
    public void aGestureWithNoMethodStoredStartsWithNoneChosen() {
        Activity wizard = openWizard();
        step(wizard, "http://127.0.0.1:1/lights", R.id.rb_post, "state=on");
        // Method 0 clicks no radio button. The second page starts with none chosen, so next shows
        // a toast and nothing is saved for right to left.
        step(wizard, "http://127.0.0.1:1/status", 0, null); // right to left: no method chosen
        assertEquals("Please select a method", ShadowToast.getTextOfLatestToast());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE)
                .contains("PREF_PARAM_HTTP_URI_RIGHT_LEFT"));
    }

    @Test
    public void gesturesSendTheConfiguredRequests() throws Exception {
        WebServerStandIn server = new WebServerStandIn();
        try {
            // Top to bottom is given /lights/ with a slash, and the others are given no slash, yet
            // the server sees /lights/ for every request.
            configure(server.url("/lights"), server.url("/lights"), server.url("/lights/"), server.url("/scene"));
            BixiDevice device = BleTestHelper.connectedDevice("0902000000000000", "0702000000000000");
            send(device, BixiDevice.LEFT_TO_RIGHT, () -> server.received.size() == 1);
            send(device, BixiDevice.RIGHT_TO_LEFT, () -> server.received.size() == 2);
            send(device, BixiDevice.BOTTOM_TO_TOP, () -> server.received.size() == 3);
            send(device, BixiDevice.TOP_TO_BOTTOM, () -> server.received.size() == 4);

            List<String> requests = new ArrayList<>();
            for (WebServerStandIn.Received r : server.received) {
                requests.add(r.method + " " + r.path + " " + r.fields);
            }
            // The gestures go out in the order POST, GET, PUT, DELETE. POST stores two fields from
            // a newline body, PUT creates /scene/ from an &-separated body, and the DELETE leaves
            // /lights/ with no resource.
            assertEquals(List.of("POST /lights/ {state=on, level=80}", "GET /lights/ {}",
                    "PUT /scene/ {scene=night, fade=5}", "DELETE /lights/ {}"), requests);
            assertNull(server.resource("/lights/"));
            assertEquals(Map.of("scene", "night", "fade", "5"), server.resource("/scene/"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nothingIsSentWhenTheServerIsDownOrTheAddressInvalid() throws Exception {
        WebServerStandIn server = new WebServerStandIn();
        // The URL is read before stopping, so it points at a port that nothing listens on.
        String down = server.url("/lights");
        server.stop();
        // Right to left gets an address without a scheme, so it is the invalid one.
        configure(down, "127.0.0.1/lights", down, down);
        BixiDevice device = BleTestHelper.connectedDevice("0902000000000000", "0702000000000000");
        // No request can arrive, so success is judged by an HttpHelper log message starting with
        // the given text.
        send(device, BixiDevice.LEFT_TO_RIGHT, () -> logged("POST " + down + "/ failed"));
        send(device, BixiDevice.RIGHT_TO_LEFT, () -> logged("Invalid URI for RIGHT_LEFT"));
    }

    private static void send(BixiDevice device, String gesture, BooleanSupplier done) {
        assertTrue(device.sendGesture(true, gesture));
        BleTestHelper.idleUntil(done, "the request of " + gesture);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpHelper")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the HTTP set-up from the drawer and saves, in the wizard's order: left to right POST
     * with a body, right to left GET, top to bottom DELETE, bottom to top PUT with a body.
     */
    static Activity configure(String leftRight, String rightLeft, String topBottom, String bottomTop) {
        Activity wizard = openWizard();
        step(wizard, leftRight, R.id.rb_post, "state=on\nlevel=80");
        step(wizard, rightLeft, R.id.rb_get, null);
        step(wizard, topBottom, R.id.rb_delete, null);
        step(wizard, bottomTop, R.id.rb_put, "scene=night&fade=5");
        return wizard;
    }

    private static Activity openWizard() {
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        scan.findViewById(R.id.http_config_layout).performClick();
        Activity wizard = Robolectric.buildActivity(HttpNewActivity.class, shadowOf(scan).getNextStartedActivity())
                .setup().get();
        BleTestHelper.idle();
        return wizard;
    }

    /**
     * Method 0 skips the click and a null body skips the body field, but the URL is always set
     * before next is pressed.
     */
    private static void step(Activity wizard, String url, int method, String body) {
        ((EditText) wizard.findViewById(R.id.base_url_et)).setText(url);
        if (method != 0) {
            wizard.findViewById(method).performClick();
        }
        if (body != null) {
            ((EditText) wizard.findViewById(R.id.body_et)).setText(body);
        }
        wizard.findViewById(R.id.next_btn).performClick();
        BleTestHelper.idle();
    }
}

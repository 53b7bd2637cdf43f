package com.belbetra.bixi.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpProfileTest {

    @Test
    public void wizardSavesAddressMethodAndBodyForEachGesture() {
        Activity wizard = configure("http://127.0.0.1:1/lights", "http://127.0.0.1:1/status",
                "http://127.0.0.1:1/alarm", "http://127.0.0.1:1/scene");
        assertTrue(wizard.isFinishing());

        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        assertEquals("http://127.0.0.1:1/lights", p.getString("PREF_PARAM_HTTP_URI_LEFT_RIGHT", null));
        assertEquals(2, p.getInt("PREF_PARAM_HTTP_METHODE_LEFT_RIGHT", 0));
        assertEquals("state=on\nlevel=80", p.getString("PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT", null));
        assertEquals("http://127.0.0.1:1/status", p.getString("PREF_PARAM_HTTP_URI_RIGHT_LEFT", null));
        assertEquals(1, p.getInt("PREF_PARAM_HTTP_METHODE_RIGHT_LEFT", 0));
        assertNull(p.getString("PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT", null));
        assertEquals("http://127.0.0.1:1/alarm", p.getString("PREF_PARAM_HTTP_URI_TOP_BOTTOM", null));
        assertEquals(3, p.getInt("PREF_PARAM_HTTP_METHODE_TOP_BOTTOM", 0));
        assertEquals("http://127.0.0.1:1/scene", p.getString("PREF_PARAM_HTTP_URI_BOTTOM_TOP", null));
        assertEquals(4, p.getInt("PREF_PARAM_HTTP_METHODE_BOTTOM_TOP", 0));
        assertEquals("scene=night&fade=5", p.getString("PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP", null));

        // Opened again, the wizard shows what is saved for its first gesture.
        Activity again = Robolectric.buildActivity(HttpNewActivity.class).setup().get();
        idle();
        assertEquals("http://127.0.0.1:1/lights", ((EditText) again.findViewById(R.id.base_url_et)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_post)).isChecked());
        assertEquals("state=on\nlevel=80", ((EditText) again.findViewById(R.id.body_et)).getText().toString());
        assertFalse(again.isFinishing());
    }

    /**
     * Opens the HTTP set-up from the drawer and saves, in the wizard's order: left to right POST
     * with a body, right to left GET, top to bottom DELETE, bottom to top PUT with a body.
     */
    static Activity configure(String leftRight, String rightLeft, String topBottom, String bottomTop) {
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        scan.findViewById(R.id.http_config_layout).performClick();
        Activity wizard = Robolectric.buildActivity(HttpNewActivity.class, shadowOf(scan).getNextStartedActivity())
                .setup().get();
        idle();
        step(wizard, leftRight, R.id.rb_post, "state=on\nlevel=80");
        step(wizard, rightLeft, R.id.rb_get, null);
        step(wizard, topBottom, R.id.rb_delete, null);
        step(wizard, bottomTop, R.id.rb_put, "scene=night&fade=5");
        return wizard;
    }

    private static void step(Activity wizard, String url, int method, String body) {
        ((EditText) wizard.findViewById(R.id.base_url_et)).setText(url);
        wizard.findViewById(method).performClick();
        if (body != null) {
            ((EditText) wizard.findViewById(R.id.body_et)).setText(body);
        }
        wizard.findViewById(R.id.next_btn).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

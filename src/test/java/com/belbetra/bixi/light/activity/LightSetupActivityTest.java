/*
 * Walks the per-light gesture setup wizard, opened by tapping a Hue light in the grid. A default
 * colour is picked first. Then, for each gesture page in turn, an action, a colour and a level are
 * chosen, with one Next refused and the last page skipped. The Light row read back from the
 * database is then checked for each field the wizard wrote.
 */
package com.belbetra.bixi.light.activity;

import android.widget.GridView;
import android.widget.SeekBar;

import com.belbetra.bixi.R;
import com.belbetra.bixi.light.philipsHue.view.PhilipsHueActivity;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.standin.Ui;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightSetupActivityTest {

    /**
     * Opaque ARGB values the test expects to be stored for the red, green and blue circles.
     */
    private static final int RED = 0xFFF44336;
    private static final int GREEN = 0xFF02F948;
    private static final int BLUE = 0xFF0430F6;

    @Test
    public void defaultColourThenActionColourAndLevelOfEachGestureAreSavedOnTheLight() {
        PHLight hall = new PHLight("2", "Hall", "00:17:88:01:00:00:00:02-0b", "LCT001", new PHLightState());
        PHHueSDK.reset();
        PHHueSDK.registerBridge("127.0.0.1", "00:17:88:00:00:01", hall).pressLinkButton();
        new Light(hall).save();
        PhilipsHueActivity hue = MainScreen.open(MainScreen.tapDrawerEntry(MainScreen.start(), R.id.hue_lights_layout), PhilipsHueActivity.class);
        GridView grid = hue.findViewById(R.id.hue_gridview);
        // Tapping the first grid cell starts the setup screen, which is built here from that
        // started intent.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        LightSetupActivity setup = Robolectric.buildActivity(LightSetupActivity.class,
                shadowOf(hue).getNextStartedActivity()).setup().get();

        // First page: blue as the light's default colour, then Next.
        click(setup, R.id.blue_hue_circle_iv);
        click(setup, R.id.dc_control_next_tv);
        // top to bottom: blink, red, 40 %
        click(setup, R.id.action_blink_iv);
        click(setup, R.id.red_hue_circle_iv);
        ((SeekBar) setup.findViewById(R.id.seekbar_hue)).setProgress(40);
        click(setup, R.id.hue_control_next_tv);
        // right to left: its stored colour action is taken off, so Next is refused; then on/off, green
        click(setup, R.id.action_color_iv);
        // With no action selected on this page, Next shows this toast and stays on the page, as
        // the assertion below checks.
        click(setup, R.id.hue_control_next_tv);
        assertEquals(setup.getString(R.string.select_or_skip), ShadowToast.getTextOfLatestToast());
        click(setup, R.id.action_on_off_iv);
        click(setup, R.id.green_hue_circle_iv);
        click(setup, R.id.hue_control_next_tv);
        // left to right: skipped
        assertFalse(setup.isFinishing());
        click(setup, R.id.hue_control_skip_tv);
        // Only skipping the last page ends the wizard, so isFinishing flips from false to true
        // across this click.
        assertTrue(setup.isFinishing());

        // Looked up by Hall's uniqLongId "2", the only light saved.
        Light saved = SQLite.select().from(Light.class).where(Light_Table.uniqLongId.eq("2")).querySingle();
        assertEquals(BLUE, saved.defaultColor);
        // Action numbers pair with the icons tapped: blink gives 2 and on/off gives 3. The skipped
        // left-to-right page is expected to hold 1 and red.
        assertEquals(2, saved.actionTopBottom);
        assertEquals(RED, saved.colorTopBottom);
        assertEquals(40, saved.progressTopBottom);
        assertEquals(3, saved.actionRightLeft);
        assertEquals(GREEN, saved.colorRightLeft);
        assertEquals(1, saved.actionLeftRight);
        assertEquals(RED, saved.colorLeftRight);
    }

    /**
     * Idles 50 ms after each click so work posted by the click runs before the next step or
     * assertion.
     */
    private static void click(LightSetupActivity setup, int id) {
        setup.findViewById(id).performClick();
        Ui.idleFor(50);
    }
}

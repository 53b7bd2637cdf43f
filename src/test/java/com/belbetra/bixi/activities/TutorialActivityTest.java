/*
 * Checks the gesture tutorial's pager against the `PAGES` table, one row per page. The pager is
 * hidden until the buttons area is tapped. After the tap it shows and the tab strip holds one tab
 * per row. For each row, the test moves the pager to that page and finds the page view by its
 * gesture label. It then checks three advice lines and that the page's video URI points to the
 * row's raw clip. `pageWithLabel` does the lookup because the pager's children are only the pages
 * it currently keeps, with no set order.
 */
package com.belbetra.bixi.activities;

import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.belbetra.bixi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /** Per page, in page order: label, second and third advice, clip (raw resource name). */
    private static final Object[][] PAGES = {
            {R.string.center_to_right, R.string.wait_blue_LED, R.string.remove_right, "center_to_right"},
            {R.string.center_to_left, R.string.wait_blue_LED, R.string.remove_left, "center_to_left"},
            {R.string.center_to_bottom, R.string.wait_blue_LED, R.string.remove_bottom, "center_to_bottom"},
            {R.string.center_to_top, R.string.wait_blue_LED, R.string.remove_top, "center_to_top"},
            {R.string.change_profile, R.string.wait_blue_LED, R.string.tap_twice, "double_tap"},
            {R.string.change_volume, R.string.wait_green_LED, R.string.go_up_down, "linear_control"},
    };

    @Test
    public void eachPageShowsItsGestureWithClipAndAdvice() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager stays hidden until the user taps through the intro image.
        assertEquals(View.GONE, pager.getVisibility());

        // The tap swaps the intro image for the pager and its tabs.
        activity.findViewById(R.id.layout_buttons).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_iv).getVisibility());
        // One tab per table row, six in all.
        assertEquals(PAGES.length, ((TabLayout) activity.findViewById(R.id.viewpager_tab)).getTabCount());

        for (int i = 0; i < PAGES.length; i++) {
            // The jump is made without animation, and idling lets the pager lay out the chosen
            // page before it is searched.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The child index need not match the page index, so the page is found by its label
            // text.
            View page = pageWithLabel(pager, activity.getString((Integer) PAGES[i][0]));
            assertNotNull("page " + i, page);

            ViewGroup advices = page.findViewById(R.id.tutorial_advices_layout);
            // Every page has three lines: a shared first line, then the row's two advice strings.
            assertEquals(3, advices.getChildCount());
            assertEquals(activity.getString(R.string.bring_hand_center), ((TextView) advices.getChildAt(0)).getText().toString());
            assertEquals(activity.getString((Integer) PAGES[i][1]), ((TextView) advices.getChildAt(1)).getText().toString());
            assertEquals(activity.getString((Integer) PAGES[i][2]), ((TextView) advices.getChildAt(2)).getText().toString());

            // The URI's host must be the package name, and its last segment is the numeric raw
            // resource id. That id is turned back into an entry name to compare with the row's
            // clip column.
            Uri clip = Uri.parse(shadowOf((VideoView) page.findViewById(R.id.tutorial_video)).getVideoURIString());
            assertEquals(activity.getPackageName(), clip.getHost());
            assertEquals(PAGES[i][3], activity.getResources().getResourceEntryName(Integer.parseInt(clip.getLastPathSegment())));
        }
    }

    /**
     * Returns the first child whose gesture label matches, or null. `contentEquals` compares
     * against the TextView's CharSequence without converting it first.
     */
    private static View pageWithLabel(ViewPager pager, String label) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView tv = pager.getChildAt(i).findViewById(R.id.tutorial_gesture_label);
            if (tv != null && label.contentEquals(tv.getText())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}

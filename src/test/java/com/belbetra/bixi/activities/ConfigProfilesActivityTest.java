/*
 * Tests the profiles screen that the main screen's drawer opens. For each of five profile tiles,
 * the test checks its name and icon. It then taps the tile and checks that the grid hides and the
 * tile's gesture map appears with a video playing its first clip. It also checks that finishing a
 * clip starts the next one in a fixed cycle. A separate test checks that recreating the screen
 * leaves one fragment.
 */
package com.belbetra.bixi.activities;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.utils.view.MutedVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigProfilesActivityTest {

    @Test
    public void eachProfileTileShowsItsGestureMapAndTheGestureClips() {
        // One row per tile in grid order: name string, tile icon, and gesture map shown after
        // tapping it; row i is checked against grid position i.
        int[][] tiles = {
                {R.string.config_browser, R.drawable.profile_browser_on, R.drawable.gesture_mapping_browsing},
                {R.string.config_drivemode, R.drawable.profile_drivemode_on, R.drawable.gesture_mapping_drivemode},
                {R.string.config_gopro, R.drawable.profile_gopro_on, R.drawable.gesture_mapping_gopro},
                {R.string.config_hudway, R.drawable.profile_hudway_on, R.drawable.gesture_mapping_hudway},
                {R.string.config_music, R.drawable.profile_music_on, R.drawable.gesture_mapping_music},
        };
        // The intent is captured once and reused, because a tap hides the grid and each tile needs
        // a fresh screen.
        Intent profiles = MainScreen.tapDrawerEntry(MainScreen.start(), R.id.config_bixi_layout);
        ConfigProfilesActivity screen = null;
        ShadowVideoView player = null;
        for (int i = 0; i < tiles.length; i++) {
            screen = MainScreen.open(profiles, ConfigProfilesActivity.class);
            GridView grid = (GridView) screen.findViewById(R.id.my_bixis_grid_view);
            // The grid must hold exactly as many tiles as rows listed here, five.
            assertEquals(tiles.length, grid.getCount());
            // Child i is taken as the tile at position i, which needs all five tiles laid out as
            // children.
            View tile = grid.getChildAt(i);
            assertEquals(screen.getString(tiles[i][0]), ((TextView) tile.findViewById(R.id.my_bixi_name_item)).getText());
            assertEquals(tiles[i][1], drawableId((ImageView) tile.findViewById(R.id.my_bixi_icon_item)));

            // performItemClick runs the grid's item click listener with the same view, position
            // and id a real tap gives.
            grid.performItemClick(tile, i, grid.getItemIdAtPosition(i));

            assertEquals(View.GONE, grid.getVisibility());
            assertEquals(tiles[i][2], drawableId((ImageView) screen.findViewById(R.id.gesture_mapping_image)));
            MutedVideoView video = (MutedVideoView) screen.findViewById(R.id.gesture_mapping_video);
            assertEquals(View.VISIBLE, video.getVisibility());
            player = shadowOf(video);
            // START means start() was called on the video after the tap.
            assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
            // Every tile begins with the same clip, center_to_right.
            assertEquals(clip(screen, R.raw.center_to_right), player.getVideoURIString());
        }

        // each clip that ends starts the next, round to the first
        int[] loop = {R.raw.center_to_left, R.raw.center_to_top, R.raw.center_to_bottom, R.raw.linear_control,
                R.raw.center_to_right, R.raw.center_to_left};
        // player belongs to the last tile's screen; onCompletion gets null as its MediaPlayer, so
        // the screen's listener must not rely on that argument.
        for (int next : loop) {
            // Starting from center_to_right, five completions pass through left, top, bottom and
            // linear_control back to right, and the sixth reaches left again.
            player.getOnCompletionListener().onCompletion(null);
            assertEquals(clip(screen, next), player.getVideoURIString());
            assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        }
    }

    @Test
    public void aTurnedScreenHoldsOneGrid() {
        Intent profiles = MainScreen.tapDrawerEntry(MainScreen.start(), R.id.config_bixi_layout);
        ActivityController<ConfigProfilesActivity> screen = Robolectric.buildActivity(ConfigProfilesActivity.class, profiles).setup();
        // recreate tears the activity down and builds it again as a configuration change does,
        // with saved state.
        screen.recreate();
        MainScreen.idle();
        // Exactly one fragment shows the screen does not add a second one when it is recreated.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    private static int drawableId(ImageView view) {
        // Compares drawables by the resource id they were loaded from, since drawable objects
        // themselves differ.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String clip(ConfigProfilesActivity screen, int raw) {
        return "android.resource://" + screen.getPackageName() + "/" + raw;
    }
}

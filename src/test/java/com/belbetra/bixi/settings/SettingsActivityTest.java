/*
 * Checks that the music app chosen in the settings list is the one a music gesture launches. A
 * launcher activity is registered for the package so the package manager can resolve it. The test
 * reaches SettingsActivity through the main screen's drawer, picks the package in the music
 * preference dialog, and checks the stored preference. It then passes a gesture value to
 * MusicHelper and expects that package's activity to be started.
 */
package com.belbetra.bixi.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.helper.MusicHelper;
import com.belbetra.bixi.standin.MainScreen;
import com.belbetra.bixi.utils.BixiGattAttributes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String PLAYER = "com.spotify.music";

    @Test
    public void musicAppChosenInSettingsIsTheOneTheMusicGestureStarts() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName player = new ComponentName(PLAYER, PLAYER + ".MainActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Without an ACTION_MAIN and CATEGORY_LAUNCHER filter, the package has no launchable
        // activity to resolve when the gesture starts the app.
        packages.addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(player, launcher);

        SettingsActivity settings = MainScreen.open(
                MainScreen.tapDrawerEntry(MainScreen.start(), R.id.settings_layout), SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The music preference is the first row of the settings list.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        MainScreen.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The choice's position is looked up in pref_music_values rather than fixed, so the test
        // follows the array order; the dialog rows are expected in the same order as these values.
        int spotify = Arrays.asList(settings.getResources().getStringArray(R.array.pref_music_values)).indexOf(PLAYER);
        choices.performItemClick(choices.getChildAt(spotify), spotify, choices.getItemIdAtPosition(spotify));
        MainScreen.idle();
        assertEquals(PLAYER, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(settings.getString(R.string.pref_music_key), null));

        // The gesture value is built from "02" and B2T_VALUE; MusicHelper reads the chosen package
        // from the preference stored above.
        MusicHelper.getInstance().manageMusicAction(app, "02" + BixiGattAttributes.B2T_VALUE);

        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
    }
}

package com.belbetra.bixi.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;

/**
 * The app's settings, kept in the default preferences: the music player that the music
 * gesture starts (key pref_music_key, read by MusicHelper). A subclass shows other preferences
 * under another title.
 */
public class SettingsActivity extends BaseActivity {

    private static final String ARG_PREFERENCES = "ARG_PREFERENCES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setActionBar(getString(getTitleRes()));

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            PreferencesFragment fragment = new PreferencesFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PREFERENCES, getPreferencesRes());
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferences_frame, fragment)
                    .commit();
        }
    }

    protected int getTitleRes() {
        return R.string.settings;
    }

    protected int getPreferencesRes() {
        return R.xml.pref_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like Back; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt(ARG_PREFERENCES));
        }
    }
}

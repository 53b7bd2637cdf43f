package com.belbetra.bixi;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.belbetra.bixi.activities.BaseActivity;

/**
 * Edits the GoPro camera's Wi-Fi name and password, kept in the default preferences under "SSID"
 * and "PW" (both "n/a" until set), which GoProFragment reads to join the camera's network.
 */
public class GoProPreferencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setActionBar(getString(R.string.gopro_preferences_title));

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferences_frame, new GoProPreferencesFragment())
                    .commit();
        }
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

    public static class GoProPreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_gopro);
        }
    }
}

package com.belbetra.bixi;

import com.belbetra.bixi.settings.SettingsActivity;

/**
 * Edits the GoPro camera's Wi-Fi name and password, kept in the default preferences under "SSID"
 * and "PW" (both "n/a" until set), which GoProFragment reads to join the camera's network.
 */
public class GoProPreferencesActivity extends SettingsActivity {

    @Override
    protected int getTitleRes() {
        return R.string.gopro_preferences_title;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.pref_gopro;
    }
}

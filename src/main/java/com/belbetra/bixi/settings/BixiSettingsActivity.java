/*
 * Hosts the settings screen for one bixi in R.id.container and acts as the listener for both the
 * settings and data-log fragments. From the settings fragment it swaps the container to OTA, debug
 * or gesture-logging fragments and keeps the action bar title in step with the bixi name.
 * Unpairing records the device address in the app's private preferences under
 * BACK_FROM_BIXI_SETTINGS and then closes the activity.
 */
package com.belbetra.bixi.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.datalog.DataLogFragment;
import com.belbetra.bixi.datalog.DataLogGestureFragment;
import com.belbetra.bixi.fragments.SendOTAFragment;
import com.belbetra.bixi.model.BixiBean;

public class BixiSettingsActivity extends BaseActivity implements BixiSettingsFragment.OnFragmentSettingsInteractionListener,DataLogFragment.OnFragmentDataLogInteractionListener{

    public static final String ARG_BIXI="ARG_BIXI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        BixiBean bixi;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           bixi = extras.getParcelable(ARG_BIXI);
            // On recreation the fragment manager restores the existing fragment, so adding only on
            // a fresh start avoids stacking a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, BixiSettingsFragment.newInstance(bixi)).commit();
            }
            // Without extras nothing is added and the title is left as is.
            if (bixi != null) {
                setActionBar(getString(R.string.bixi_settings_activity_label) + " " + bixi.bixiName);
            }
        }
    }

    @Override
    public void onFragmentUpdateAB(String bixiName) {
        setActionBar(getString(R.string.bixi_settings_activity_label) + " " + bixiName);
    }

    @Override
    public void onUnpairDevice(String name, String address) {
        SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the value is readable even though finish() follows immediately.
        editor.putString("BACK_FROM_BIXI_SETTINGS", address);
        editor.apply();
        finish();
    }

    @Override
    public void onOTALaunch(BixiBean bixi) {
        // replace() without addToBackStack means Back finishes the activity instead of returning
        // to the settings fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, SendOTAFragment.newInstance(bixi)).commit();
        if (bixi != null) {
            setActionBar(getString(R.string.bixi_settings_activity_label_OTA) + " " + bixi.bixiName);
        }
    }

    @Override
    public void onDebugLaunch(BixiBean bixi) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, DataLogFragment.newInstance(bixi)).commit();
        if (bixi != null) {
            setActionBar("Debug " + bixi.bixiName);
        }
    }

    /**
     * Debug mode interface
     */
    @Override
    public void onFragmentInteraction(BixiBean bixi, boolean[] selectedGestures, int numberOfRepetition, String gestureName) {
        // Gesture selection, repetition count and name pass unchanged to the logging fragment,
        // which replaces the data-log fragment with no back-stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, DataLogGestureFragment.newInstance(bixi, selectedGestures, numberOfRepetition, gestureName)).commit();
    }
}

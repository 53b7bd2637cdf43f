/*
 * Shows the setup screen for one light, passed in as a parcelable under "ARG_HUE". The title is
 * the light's name followed by the settings string, and LightSetupFragment receives the light. The
 * Up button clears the fragment back stack first and closes the activity only when the stack is
 * empty.
 */
package com.belbetra.bixi.light.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.light.fragment.LightSetupFragment;
import com.belbetra.bixi.model.Light;

public class LightSetupActivity extends BaseActivity {

    public static final int REQUEST_CODE = 208;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hue_setup);

        final Bundle extras = getIntent().getExtras();
        if (extras != null){
            // The extras are expected to hold the light under "ARG_HUE", as
            // LightActivity.onLightItemSelected puts it.
            final Light hueLight = (Light) extras.getParcelable("ARG_HUE");

            setActionBar(hueLight.name + " " + getString(R.string.settings));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LightSetupFragment.newInstance(hueLight))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean bool;

        switch (item.getItemId()) {

            case android.R.id.home: {

                final FragmentManager fm = getSupportFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    // Pops every entry at once, so one Up press returns to the first setup
                    // fragment.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    finish();
                }
                bool = true;
                break;
            }

            default: {
                bool = super.onOptionsItemSelected(item);
            }

        }

        return bool;
    }
}

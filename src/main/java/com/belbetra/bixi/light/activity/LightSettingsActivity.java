/*
 * Hosts LightSettingsFragment, choosing its variant from the IS_HUE extra. Without extras no
 * fragment is added. The Up button clears the whole fragment back stack if it has entries, and
 * otherwise closes the activity.
 */
package com.belbetra.bixi.light.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.light.fragment.LightSettingsFragment;

public class LightSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hue_settings);

        setActionBar(getString(R.string.ab_light_sequence_settings));

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // getBoolean returns false when the key is absent.
            final boolean isHue = extras.getBoolean("IS_HUE");

            getSupportFragmentManager().beginTransaction().add(R.id.container, LightSettingsFragment.newInstance(isHue)).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean bool;

        switch (item.getItemId()) {

            case android.R.id.home: {

                final FragmentManager fm = getSupportFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    // A null name with the inclusive flag pops every back stack entry, back to the
                    // first fragment.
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

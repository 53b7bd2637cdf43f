package com.belbetra.bixi.activities;

import android.os.Bundle;

import com.belbetra.bixi.R;
import com.belbetra.bixi.fragments.ConfigProfilesGridFragment;

public class ConfigProfilesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the main layout set by BaseActivity; the new layout must contain
        // content_frame. The fragment is added directly, not through pushFragment, so it never
        // enters mBackStackFragments.
        setContentView(R.layout.activity_config_profiles);

        /* Action bar */
        setActionBar(getString(R.string.config_profiles_activity_label));

        /* Config profiles fragment; a recreated screen gets back the one it had */
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new ConfigProfilesGridFragment()).commit();
        }
    }

}

package com.belbetra.bixi.bose.view.activity;

import android.os.Bundle;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.view.fragment.BoseSetupFragment;

public class BoseSetupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hue_setup);
        setActionBar(getString(R.string.ab_setup_bose));
        // With no extras the setup fragment starts without a device; otherwise it gets the
        // SoundTouch stored under "ARG_SOUNDTOUCH". On a re-creation the fragment manager
        // restores the fragment itself.
        Bundle b = getIntent().getExtras();
        if (savedInstanceState == null) {
            if (b != null) {
                SoundTouch st = (SoundTouch) b.getParcelable("ARG_SOUNDTOUCH");
                getSupportFragmentManager().beginTransaction().add(R.id.container, BoseSetupFragment.newInstance(st)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, BoseSetupFragment.newInstance()).commit();
            }
        }

    }

}

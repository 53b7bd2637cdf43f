package com.belbetra.bixi.goPro.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import com.belbetra.bixi.GoProPreferencesActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.model.BixiBean;

/**
 * Controller of Go Pro Activity/Page.
 */
public class GoProActivity extends BaseActivity {

    public static final String ARG_BIXI = "ARG_BIXI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);
        setActionBar(getString(R.string.gopro_activity_label));

        // The fragment is added only when extras exist. Without them the container stays empty,
        // and a missing ARG_BIXI passes null to newInstance. On a re-creation the fragment
        // manager restores the fragment itself.
        Bundle b = getIntent().getExtras();
        if (b != null && savedInstanceState == null) {
            BixiBean bixi = b.getParcelable(ARG_BIXI);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, GoProFragment.newInstance(bixi))
                    .commit();
        }
    }

    /**
     * Home acts as back, settings opens the GoPro preferences, and wifi opens the system Wi-Fi
     * settings. Other ids fall through to super, and handled ids return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                Intent intent = new Intent(this, GoProPreferencesActivity.class);
                startActivity(intent);
                break;
            case R.id.action_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}

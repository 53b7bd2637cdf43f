/*
 * Shows a BoseFragment in the container, opens BoseSetupActivity for a clicked SoundTouch, and
 * makes the refresh menu item ask the fragment to reload its SoundTouch list.
 */
package com.belbetra.bixi.bose.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.view.fragment.BoseFragment;

public class BoseActivity extends BaseActivity implements BoseFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setActionBar(getString(R.string.bose).toUpperCase());
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, BoseFragment.newInstance()).commit();
        }
    }

    /**
     * The device is passed as a Parcelable under "ARG_SOUNDTOUCH", the same key BoseSetupActivity
     * reads it back from.
     */
    @Override
    public void onBoseItemClicked(SoundTouch st) {
        Intent intent = new Intent(this, BoseSetupActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("ARG_SOUNDTOUCH", st);
        intent.putExtras(b);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    /**
     * Only the refresh item is handled here and reports true; any other id goes to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                Fragment instanceFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // The instanceof check skips the refresh when the container holds no BoseFragment,
                // including when findFragmentById returns null.
                if (instanceFragment instanceof BoseFragment) {
                    ((BoseFragment) instanceFragment).getSoundTouchList();
                }
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

}

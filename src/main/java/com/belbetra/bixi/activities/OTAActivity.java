/*
 * Shows SendOTAFragment in the debug layout's content frame under the title "Revive a Bixi". The
 * toolbar's up button acts like the back key.
 */
package com.belbetra.bixi.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.fragments.SendOTAFragment;

public class OTAActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This replaces the main layout set by BaseActivity.onCreate, so the fragment goes into
        // this layout's content_frame.
        setContentView(R.layout.activity_debug);

        /* Action bar */
        setActionBar("Revive a Bixi");

        /* FragmentManager; a recreated screen gets back the fragment it had */
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, SendOTAFragment.newInstance()).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow is enabled by setActionBar's default; handling it as back and returning
            // true consumes the event.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

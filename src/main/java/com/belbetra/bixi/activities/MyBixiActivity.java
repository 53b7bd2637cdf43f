package com.belbetra.bixi.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.delegates.SlidingMenuDelegate;
import com.belbetra.bixi.fragments.MyBixisFragment;

public class MyBixiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ARG_COME_FROM holds the simple class name of the opening activity; only the splash
        // screen gets the drawer version.
        if (getIntent() != null
                && getIntent().getStringExtra("ARG_COME_FROM") != null
                && getIntent().getStringExtra("ARG_COME_FROM").equals(SplashActivity.class.getSimpleName())) {
            // Coming from the splash screen: use the main layout with the sliding menu
            setContentView(R.layout.main);
            tvLoginAction = (TextView) findViewById(R.id.tvLoginAction);

            drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
            new SlidingMenuDelegate(this, drawer);
            // The true flag tells the fragment it is shown inside the drawer layout; a recreated
            // screen gets back the fragment it had.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, MyBixisFragment.newInstance(true)).commit();
            }


        } else {
            setContentView(R.layout.activity_mybixi);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, MyBixisFragment.newInstance(false)).commit();
            }
            /* Action bar */
            setActionBar(getString(R.string.myBixi_activity_label));
        }

    }

    /**
     * Needs the drawer layout, so only valid on the splash path; on the other path drawer still
     * holds the view from BaseActivity's layout.
     */
    public void openDrawer() {
        drawer.openDrawer(Gravity.LEFT);
    }

}

/*
 * Hosts the HTTP sender as fragments. onCreate empties both the FragmentManager back stack and the
 * inherited mBackStackFragments list, then places a ConfigurationHttpFragment in content_frame as
 * the only tracked fragment. popFragment pops the manager's stack and drops the last tracked
 * entry, but only while more than one fragment is tracked, so it never removes the first fragment.
 */
package com.belbetra.bixi.http;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;

public class HttpNewActivity extends BaseActivity {

    //==============================================================================================
    // LIFECYCLE
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_new);

        setActionBar("Http Sender");
        Fragment fragment = ConfigurationHttpFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Remove every pending fragments
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Clear back stack
        mBackStackFragments.clear();
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        if (fragment != null) {
            // The class's simple name becomes the fragment tag.
            fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
            // Add fragment to the back stack
            mBackStackFragments.add(fragment);
        }
        fragmentTransaction.commit();
    }

    //==============================================================================================
    // FRAGMENTS
    //==============================================================================================

    @Override
    public void popFragment() {
        // With one tracked fragment nothing happens, and the configuration screen stays in place.
        int backStackFragmentCount = mBackStackFragments.size();
        if (backStackFragmentCount > 1) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStack is queued and runs asynchronously, while the list entry is removed
            // right away.
            fragmentManager.popBackStack();

            // Remove last fragment from the back stack
            mBackStackFragments.remove(backStackFragmentCount - 1);
        }
    }
}

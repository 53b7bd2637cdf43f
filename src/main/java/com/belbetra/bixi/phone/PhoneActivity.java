/*
 * Hosts the phone screen: PhoneFragment is shown as the root in content_frame, and the settings
 * menu item pushes a ConfigurationPhoneFragment over it. Alongside the FragmentManager back stack,
 * the activity keeps its own list of shown fragments. Pushes add to both the list and the stack,
 * popToRootFragment empties both, and popFragment removes the top of both only when more than the
 * root is present. Contact picks from ContactFragment are forwarded to the configuration fragment,
 * while action taps from PhoneFragment are accepted and ignored here.
 */
package com.belbetra.bixi.phone;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the phone activity
 */

public class PhoneActivity extends BaseActivity implements ContactFragment.OnContactsInteractionListener, PhoneFragment.OnPhoneFragmentInteractionListener {

    private PhoneFragment phoneFragment;
    private ConfigurationPhoneFragment configurationPhoneFragment;

    /**
     * Mirrors the fragments placed in content_frame, root first; a PhoneFragment is recorded here
     * but never added to the manager's back stack, so after normal pushes this list holds one more
     * entry than that stack.
     */
    List<Fragment> mBackStackFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        setActionBar(getString(R.string.phone_activity_label));
        setOverlayShowcase(R.id.action_settings, getString(R.string.welcome_phone), getString(R.string.lets_start_phone), 200);
        mBackStackFragments = new ArrayList<>();
        // Going through popToRootFragment empties both the back stack and the list before the root
        // fragment is recorded.
        popToRootFragment(PhoneFragment.newInstance());
    }

    @Override
    public void pushFragment(Fragment fragment)
    {
        // Each fragment replaces the previous one in content_frame and is tagged with its simple
        // class name, which onContactSelected relies on to find it again.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A null fragment still commits an empty transaction and leaves the list unchanged.
        if (fragment != null)
        {
            fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());

            // PhoneFragment is the root screen, so showing it is not made undoable with Back.
            if (!(fragment instanceof PhoneFragment)) {
                fragmentTransaction.addToBackStack(null);
            }
            mBackStackFragments.add(fragment);
        }

        fragmentTransaction.commit();
    }

    @Override
    public void popToRootFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // this will clear the back stack and pop it
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The list is emptied in step with the manager's back stack, which
        // POP_BACK_STACK_INCLUSIVE pops all the way to the bottom.
        mBackStackFragments.clear();
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        if (fragment != null)
        {
            fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
            mBackStackFragments.add(fragment);
        }

        fragmentTransaction.commit();
    }

    @Override
    public void popFragment() {
        int backStackFragmentCount = mBackStackFragments.size();
        // The root entry is never popped: with root plus a configuration fragment the size is 2,
        // one call pops to size 1, and any further calls do nothing.
        if (backStackFragmentCount > 1)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
            mBackStackFragments.remove(backStackFragmentCount - 1);
        }
    }

    @Override
    public void onContactSelected(Uri contactUri) {
        // Expects a ConfigurationPhoneFragment to be showing, found by the simple class name that
        // pushFragment uses as its tag; if none is showing, the lookup returns null.
        configurationPhoneFragment = (ConfigurationPhoneFragment) getSupportFragmentManager().findFragmentByTag(ConfigurationPhoneFragment.class.getSimpleName());
        configurationPhoneFragment.setContact(contactUri);
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onActionSelected(int actionID) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_settings :
                // A new configuration fragment is created on each tap and pushed onto the back
                // stack, so Back returns to the phone screen.
                pushFragment(ConfigurationPhoneFragment.newInstance());
                break;
            // The Up button follows the same path as the Back button.
            case android.R.id.home :
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }
}

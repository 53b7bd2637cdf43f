/*
 * Shared base for the app's activities. onCreate installs the main layout with a navigation drawer
 * and its toggle, and each onResume sets a login/logout label from stored preferences and binds
 * its click to either a logout confirmation or SplashActivity. Fragment navigation runs through
 * pushFragment, popFragment and popToRootFragment, which drive the support FragmentManager while
 * keeping a parallel list of what they pushed; popping the last entry falls back to a fresh
 * ScannerFragment. Helpers set the toolbar as action bar, schedule showcase tutorials and read
 * intent string extras.
 */
package com.belbetra.bixi.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.delegates.SlidingMenuDelegate;
import com.belbetra.bixi.fragments.ScannerFragment;
import com.belbetra.bixi.utils.PreferencesHelper;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Fragments pushed by this class, in push order, kept in step with the FragmentManager back
     * stack by push, pop and popToRoot; popFragment uses its size to decide whether a pop would
     * leave the container empty.
     */
    protected List<Fragment> mBackStackFragments;
    protected ScannerFragment mScannerFrag;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Looked up in R.layout.main during onCreate; a subclass that calls setContentView again keeps
     * this pointing at the first layout's view unless it looks it up again.
     */
    protected TextView tvLoginAction;

    protected DrawerLayout drawer;
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which return views from this
        // hierarchy.
        setContentView(R.layout.main);
        tvLoginAction = (TextView) findViewById(R.id.tvLoginAction);

        // Created before any push so that pushFragment and popFragment can use it from the first
        // call.
        mBackStackFragments = new ArrayList<>();

        drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        new SlidingMenuDelegate(this, drawer);
        // Both overrides only call super, so the toggle behaves as a plain ActionBarDrawerToggle;
        // the two strings are its open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Registering the toggle lets it follow drawer slides, and syncState aligns its indicator
        // with the drawer's current open or closed state.
        drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        // Running both on every resume makes the label match a login or logout that happened while
        // another activity was on top.
        super.onResume();
        initLogin();
        initLoginClick();
    }

    protected void initLoginClick() {
        tvLoginAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time, so the choice reflects what is stored at that
                // moment rather than at the last resume.
                String accessToken = PreferencesHelper.getStringValue(getApplicationContext(), "PREF_ACCESS_TOKEN");
                // Null, empty and whitespace-only tokens count as logged out; for example "  "
                // trims to "" and takes the login branch.
                boolean isAuthenticated = accessToken != null && !accessToken.trim().equals("");
                if (isAuthenticated) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
                    // With cancelable false, back presses and outside touches do not close the
                    // dialog; only its two buttons do.
                    alertDialogBuilder.setTitle(R.string.alert_logout_title)
                            .setMessage(R.string.alert_before_logout)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    logout();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    Intent loginIntent = SplashActivity.getIntent(BaseActivity.this, true);
                    startActivity(loginIntent);
                }
            }
        });
    }

    /**
     * Fills tvLoginAction with the stored user name when a token is present, otherwise with the
     * login prompt. Called from onResume, once subclasses have set tvLoginAction.
     */
    protected void initLogin() {
        String accessToken = PreferencesHelper.getStringValue(getApplicationContext(), "PREF_ACCESS_TOKEN");
        boolean isAuthenticated = accessToken != null && !accessToken.trim().equals("");
        if (isAuthenticated) {
            String name = PreferencesHelper.getStringValue(getApplicationContext(), "PREF_USER_NAME");
            Log.d("NAME_ ", "name_ " + name);
            tvLoginAction.setText(getString(R.string.tv_account_login_welcome, name));
        } else {
            Log.d("NAME_ ", "NO name_ ");
            tvLoginAction.setText(R.string.tv_account_login_do_it);
        }
    }

    /**
     * Shortcut that also shows the up arrow.
     */
    protected void setActionBar(String title) {
        setActionBar(title, true);
    }

    /**
     * If the current layout has no my_toolbar, the title is not applied, but whatever support
     * action bar exists still gets the home-as-up setting.
     */
    protected void setActionBar(String title, boolean homeAsUpEnabled) {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (myToolbar != null) {
            myToolbar.setTitle(title);
            setSupportActionBar(myToolbar);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, normally the main thread. Each NullPointerException schedules another full attempt 1000
     * ms later, with no cap on the number of attempts.
     */
    protected void showMaterialShowCase(View target, final String dismissText, final String contentText, final String singleUse) {
        // Retries after the delay as long as building the showcase throws a NullPointerException
        final View finalTarget = target;
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new MaterialShowcaseView.Builder(BaseActivity.this)
                            .setTarget(finalTarget)
                            .setDismissText(dismissText)
                            .setContentText(contentText)
                            .singleUse(singleUse)
                            .show();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showMaterialShowCase(finalTarget, dismissText, contentText, singleUse);
                }
            }
        }, 1000);
    }

    /**
     * Returns null when the current layout has no view with this id.
     */
    protected Toolbar getToolbar() {
        return ((Toolbar) findViewById(R.id.my_toolbar));
    }


    /**
     * target is a view id searched inside the toolbar. The Target resolves the view each time
     * getPoint is called, not when this method runs, and it needs my_toolbar to exist in the
     * layout. build() has already been called on the returned builder.
     */
    protected ShowcaseView.Builder setOverlayShowcase(final int target, String title, String content, int singleShotId) {

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        final Toolbar finalMyToolbar = myToolbar;
        Target viewTarget = new Target() {
            @Override
            public Point getPoint() {
                ViewTarget mViewTarget = new ViewTarget(finalMyToolbar.findViewById(target));
                return mViewTarget.getPoint();
            }
        };
        ShowcaseView.Builder builder = new ShowcaseView.Builder(BaseActivity.this);
        builder.setTarget(viewTarget)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(R.style.ShowcaseView)
                .blockAllTouches()
                .hideOnTouchOutside()
                .singleShot(singleShotId)
                .build();
        return builder;
    }

    public void closeDrawer() {
        drawer.closeDrawers();
    }

    /*  Push fragment */
    public void pushFragment(Fragment fragment) {
        // A null fragment still commits an empty transaction, leaves the list unchanged, and
        // reports " " as the screen name.
        Log.i(TAG, "pushFragment.OldBackStack: " + mBackStackFragments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            // Replace plus addToBackStack lets a back-stack pop undo this replace; the list gains
            // the same fragment so both stacks grow by one together.
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            mBackStackFragments.add(fragment);
        }
        // commit() queues the transaction rather than running it at once, and it throws if called
        // after the activity has saved its state.
        fragmentTransaction.commit();

        Log.i(TAG, "PushFragment.NewBackStack: " + mBackStackFragments);
        String screenName;
        if (fragment != null) {
            screenName = fragment.getClass().getSimpleName();
        } else {
            screenName = " ";
        }
        // The reported screen name is the fragment's simple class name, for example
        // "ScannerFragment".
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
    }

    /*  Pop fragment */
    public void popFragment() {
        Log.i(TAG, "PopToRootFragment.OldBackStack: " + mBackStackFragments);

        int backStackFragmentCount = mBackStackFragments.size();
        // Example: with [A, B] the size is 2, so the manager pops and index 1 is removed, leaving
        // [A]; with [A] or [] the scanner fragment replaces everything instead, so this path never
        // pops the last entry.
        if (backStackFragmentCount > 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
            mBackStackFragments.remove(backStackFragmentCount - 1);
        } else {
            displayScannerFragment();
        }

        Log.i(TAG, "PopFragment.NewBackStack: " + mBackStackFragments);
    }

    public void displayScannerFragment() {
        Log.d(TAG, "displayScannerFragment");
        // The new scanner becomes the only entry on both stacks.
        ScannerFragment scannerFragment = ScannerFragment.newInstance(null, true, false);
        popToRootFragment(scannerFragment);
    }

    public void popToRootFragment(Fragment fragment) {
        Log.i(TAG, "PopToRootFragment.OldBackStack: " + mBackStackFragments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A null name with INCLUSIVE pops every entry. This pop is queued before the commit below,
        // so it runs first and the replace lands on an empty stack; the list is cleared to match.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mBackStackFragments.clear();

        // With a null fragment both stacks end up empty and nothing replaces the current content.
        if (fragment != null) {
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            mBackStackFragments.add(fragment);
        }
        fragmentTransaction.commit();

        Log.i(TAG, "PopToRootFragment.NewBackStack: " + mBackStackFragments);
    }

    /**
     * Pops the FragmentManager stack directly and does not touch mBackStackFragments, unlike
     * popFragment, and it has no scanner fallback.
     */
    public void displayPreviousFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    public void returnToPreviousFragment() {
        popFragment();
    }

    /**
     * Returns null when there is no intent, no extras, or no String under that key.
     */
    protected String getStringArgument(String arg) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return extras.getString(arg);
            }
        }
        return null;
    }

    /**
     * Saving "" makes every later token check see the user as logged out. The label is updated
     * here because closing the dialog does not resume the activity, so initLogin does not run
     * again.
     */
    protected void logout() {
        tvLoginAction.setText(R.string.tv_account_login_do_it);
        PreferencesHelper.saveString(getApplicationContext(), "PREF_ACCESS_TOKEN", "");
        PreferencesHelper.saveString(getApplicationContext(), "PREF_REFRESH_TOKEN", "");
        PreferencesHelper.saveString(getApplicationContext(), "PREF_LOGIN_ID", "");
        PreferencesHelper.saveString(getApplicationContext(), "PREF_LOGIN_USERNAME", "");
        PreferencesHelper.saveString(getApplicationContext(), "PREF_USER_NAME", "");
    }
}

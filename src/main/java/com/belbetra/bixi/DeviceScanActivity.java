/*
 * Hosts a fragment back stack whose root is a ScannerFragment, plus a drawer and a broadcast
 * receiver for device events. Each incoming intent gives a device address, whose stored BixiBean
 * is fetched through DBManager and whose address is kept in default shared preferences.
 * onNewIntent clears the stack so the following onResume builds a fresh root. onResume starts the
 * BLE service and registers the receiver, which onPause unregisters. On a connect broadcast the
 * receiver uploads an unsynced device's info and sets isSyncWithBO on success. The stack is saved
 * and rebuilt as a list of class names and fragment states.
 */
package com.belbetra.bixi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.delegates.SlidingMenuDelegate;
import com.belbetra.bixi.fragments.ScannerFragment;
import com.belbetra.bixi.goPro.manager.GoProControlManager;
import com.belbetra.bixi.goPro.view.GoProMediaListFragment;
import com.belbetra.bixi.login.WordPressManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.FragmentStateParcel;
import com.belbetra.bixi.utils.PreferencesHelper;

import java.util.ArrayList;

public class DeviceScanActivity extends BaseActivity {
/**
 * Both LOG_TAG and TAG hold the simple class name, and the two are used interchangeably as log
 * tags.
 */
private static final String LOG_TAG =  DeviceScanActivity.class.getSimpleName();
    private static final String TAG = DeviceScanActivity.class.getSimpleName();
    /**
     * Intent extra keys read in onCreate and onNewIntent: the device address, whether the scanner
     * should display it, and whether it is newly added.
     */
    public static final String BUNDLE_BIXI="BUNDLE_BIXI";
    public static final String BUNDLE_BIXI_SHOULD_DISPLAY="BUNDLE_BIXI_SHOULD_DISPLAY";
    public static final String BUNDLE_NEW_BIXI = "BUNDLE_NEW_BIXI";
    /**
     * Defaults used when an intent has no extras; both are overwritten by every intent that
     * carries extras and are passed to the root ScannerFragment in onResume.
     */
    private boolean shouldDisplay = true, isNewBixi = false;

    /**
     * Address taken from the last intent; onResume reloads theBixi from it each time, and a null
     * address clears theBixi.
     */
    private String currentAddress;
    public BixiBean theBixi;


    private SlidingMenuDelegate slidingMenuDelegate;
    /**
     * Turns the drawer delegate and the inherited tvLoginAction view on or off together, so both
     * the enabled and clickable states of that view follow the flag.
     */
    public void enableDelegate(boolean enable) {
        slidingMenuDelegate.enable(enable);
        tvLoginAction.setEnabled(enable);
        tvLoginAction.setClickable(enable);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate is called !!");
        ButterKnife.bind(this);

        drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // The delegate receives the same DrawerLayout that the toggle below listens to.
        slidingMenuDelegate = new SlidingMenuDelegate(this, drawer);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawer,         /* DrawerLayout object */
                R.string.openDrawer,  /* "open drawer" description */
                R.string.closeDrawer  /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }


            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // Registering the toggle as a listener lets it follow drawer slides; syncState then
        // matches its indicator to whether the drawer is open now.
        drawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();


        getSystemService(Context.BLUETOOTH_SERVICE);

        Intent intent = getIntent();
        // With no extras the defaults are reset below; with extras, a missing boolean key reads as
        // false, so an intent carrying only BUNDLE_BIXI gives shouldDisplay false and isNewBixi
        // false.
        if (intent != null && intent.getExtras() != null) {
            currentAddress = intent.getExtras().getString(BUNDLE_BIXI);
            // setCurrentBixi only runs when the address matches a stored device, so an unknown
            // address leaves the saved CURRENT_BIXI_ADDRESS unchanged.
            theBixi = DBManager.getBixi(currentAddress);
            if (theBixi != null) {
                setCurrentBixi(theBixi);
            }
            shouldDisplay = intent.getExtras().getBoolean(BUNDLE_BIXI_SHOULD_DISPLAY);
            isNewBixi = intent.getExtras().getBoolean(BUNDLE_NEW_BIXI);
            Log.d(LOG_TAG, "(onCreate) : New intent address"+currentAddress);
        } else {
            currentAddress = null;
           shouldDisplay = true;
            isNewBixi = false;
        }
    }

    /**
     * Runs for an intent delivered to the existing instance, before the onResume that follows, and
     * parses the extras the same way as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            currentAddress = intent.getExtras().getString(BUNDLE_BIXI);
            theBixi= DBManager.getBixi(currentAddress);
            if (theBixi != null) {
                setCurrentBixi(theBixi);
            }
            shouldDisplay = intent.getExtras().getBoolean(BUNDLE_BIXI_SHOULD_DISPLAY);
            isNewBixi = intent.getExtras().getBoolean(BUNDLE_NEW_BIXI);
            Log.d("New intent address", "" + currentAddress);
        } else {
            currentAddress = null;
            shouldDisplay = true;
            isNewBixi = false;
        }
        // Emptying the list makes the next onResume replace the whole stack with a new
        // ScannerFragment for this intent's device.
        mBackStackFragments.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // theBixi is fetched again from DBManager on every resume rather than kept from onCreate.
        if (currentAddress != null) {

            theBixi= DBManager.getBixi(currentAddress);
            if (theBixi != null) {
                setCurrentBixi(theBixi);
                Log.d("currentBixi", "from bundle address: "+theBixi);
            }
        }
        else
        {
            theBixi=null;
        }
        // A new intent clears the stack, so its bixi is shown; otherwise the stack stays as it was.
        if (mBackStackFragments.isEmpty()) {
            // Runs on first start and after onNewIntent; after a restore, onRestoreInstanceState
            // has already refilled the stack before onResume, so the restored fragments are kept.
            popToRootFragment(ScannerFragment.newInstance(theBixi, shouldDisplay, isNewBixi));
        }

        // The BLE service is started and GoProControlManager given this context on every resume.
        BLEServiceCommander.startService(this);
        GoProControlManager.getInstance().setContext(this);
        // Paired with the unregister in onPause, so broadcasts are handled only while the activity
        // is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause is called !!");

        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mGattUpdateReceiver);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy is called !!");
    }


    /**
     * Dispatches on the broadcast action; of the eleven actions in the filter, only five have a
     * branch here and the rest are received and ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        boolean isRegister=true;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Upload path: runs only when the extra carries a device, a stored record exists for
            // its address, that record is not yet synced, and the stored login id is not blank.
            if ("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED".equals(action)) {
                BixiBean bixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");

                if (bixi != null) {
                    setConnected(true, bixi.bixiAddress);
                    BixiBean b = DBManager.getBixi(bixi.bixiAddress);
                    if (b != null) {
                        if (!b.isSyncWithBO) {
                            String login = PreferencesHelper.getStringValue(DeviceScanActivity.this, "PREF_LOGIN_ID");
                            if (login != null && !login.trim().equals("")) {
                                String accessToken = PreferencesHelper.getStringValue(DeviceScanActivity.this, "PREF_ACCESS_TOKEN");
                                String refreshToken = PreferencesHelper.getStringValue(DeviceScanActivity.this, "PREF_REFRESH_TOKEN");
                                // fixed placeholder coordinates
                                float lat = 48.861717f;
                                float lng = 2.332900f;
                                String name = bixi.bixiName;
                                String mac = bixi.bixiAddress;
                                // placeholder serial number
                                String sn = "BA000000";
                                // The access token goes both to getInstance and to sendInfoBixi,
                                // together with the device name, serial, address and coordinates.
                                WordPressManager wpManager = WordPressManager.getInstance(accessToken);
                                wpManager.sendInfoBixi(accessToken, login, name, sn, mac, lat, lng, new WordPressManager.ISendBixiListener() {
                                    @Override
                                    public void onSentBixiInfo(boolean error, String bixiMac) {
                                        // The callback gets the address back and looks the device
                                        // up again instead of reusing the outer variables.
                                        BixiBean bixi = null;
                                        // Only a successful upload sets isSyncWithBO; on error the
                                        // flag stays false, so the next connect broadcast for that
                                        // device tries again.
                                        if (!error) {
                                                 bixi = DBManager.getBixi(bixiMac);
                                            if (bixi != null) {
                                                bixi.isSyncWithBO = true;
                                                bixi.update();
                                            } else {
                                                Log.e(TAG, "No bixi found to update data (mac=" + bixiMac + ")");
                                            }
                                        } else {
                                            Log.e(TAG, "Error when uploading data for this bixi (mac=" + bixiMac + ")");
                                        }
                                    }
                                });
                            }
                        }

                    }

                }

            }
            else if ("com.belbetra.bixi.batterie_update".equals(action)) {
                // Battery broadcasts carry the same device extra; its address is passed to this
                // activity's setConnected and to the stored record's setConnected.
                BixiBean bixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                if (bixi != null) {
                    setConnected(true, bixi.bixiAddress);

                    BixiBean bixiBase = DBManager.getBixi(bixi.bixiAddress);
                    if (bixiBase != null) {
                        bixiBase.setConnected(true,bixi.bixiAddress);
                    }
                }
            }
            else if ("com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED".equals(action)) {
                setConnected(false, null);
                // Rebuilds the options menu after a disconnect.
                invalidateOptionsMenu();
            }
            else if ("com.belbetra.bixi.ACTION_GESTURE_BRUT".equals(action)) {
                final String valueGesture = intent.getStringExtra("com.belbetra.bixi.EXTRA_DATA");
                // Receivers registered without a handler get onReceive on the main thread, so
                // runOnUiThread runs the toast at once; the empty-string concatenation shows a
                // missing extra as "null".
                DeviceScanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceScanActivity.this, "" + valueGesture, Toast.LENGTH_SHORT).show();

                    }
                });

            } else if ("com.belbetra.bixi.ACTION_TOAST".equals(action)) {
                final String toastMessage = intent.getStringExtra("com.belbetra.bixi.EXTRA_DATA");

                DeviceScanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceScanActivity.this, toastMessage, Toast.LENGTH_SHORT).show();

                    }
                });

            }


        }
    };




    /**
     * Built fresh on each resume; holds eleven actions, two platform Bluetooth ones and nine
     * app-specific ones.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("com.belbetra.bixi.ACTION_TOAST");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("com.belbetra.bixi.service.ACTION_BIXI_ERROR");
        intentFilter.addAction("com.belbetra.bixi.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.belbetra.bixi.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.belbetra.bixi.ACTION_GESTURE_BRUT");
        intentFilter.addAction("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED");
        intentFilter.addAction("com.belbetra.bixi.service.READY_TO_UPDATE");
        intentFilter.addAction("com.belbetra.bixi.batterie_update");
        intentFilter.addAction("com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED");


        return intentFilter;
    }

    /**
     * Only logs the state and address; the receiver calls it on connect, battery update and
     * disconnect.
     */
    public void setConnected(boolean connected, String macAddress) {
            Log.d(TAG, "SetConnected : connected=" + connected+ " mcAdd="+macAddress);
        }


    /**
     * Pushes a new media list fragment onto the inherited back stack, above whatever is on top.
     */
    public void displayGoProMediaListFragment() {
        GoProMediaListFragment goProMediaListFragment = new GoProMediaListFragment();
        pushFragment(goProMediaListFragment);
    }

    /**
     * Saves the device address under CURRENT_BIXI_ADDRESS in default shared preferences; apply
     * updates memory at once and writes to disk in the background.
     */
    public void setCurrentBixi(@NonNull BixiBean bixi) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (bixi != null) {
            editor.putString("CURRENT_BIXI_ADDRESS", bixi.bixiAddress);
            editor.apply();
        }
    }

    /**
     * Shows a short "Not available" toast instead of opening any screen.
     */
    public void displayPreferenceFragment() {
        notReady();
    }
    private void notReady() {
        Toast.makeText(this, "Not available", Toast.LENGTH_SHORT).show();
    }
    /**
     * Opens the drawer from the start edge, which is the left edge in left-to-right layouts.
     */
    public void openDrawer() {
        drawer.openDrawer(Gravity.START);
        Log.d ("openDrawer", "drawer: "+drawer);
    }

    /**
     * Size of the inherited back stack list; onBackPressed uses it to decide between popping and
     * finishing.
     */
    public int getStackedFragmentCount() {
        return mBackStackFragments.size();
    }

    /**
     * Saves every stacked fragment, root first, as its class name plus the FragmentManager's saved
     * state, so the order can be rebuilt on restore; a stack of a scanner and a media list becomes
     * two parcels in that order.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        FragmentManager fm = getSupportFragmentManager();
        ArrayList<FragmentStateParcel> backStackFragmentStateParcels = new ArrayList<>();
        Class<?> clazz;
        String classname;
        Fragment.SavedState savedState;
        FragmentStateParcel stateParcel;
        Log.d(TAG, mBackStackFragments.size() + " fragment(s) to save, LifeCycle");
        for (Fragment theFragment : mBackStackFragments) {
            clazz = theFragment.getClass();
            classname = clazz.getName();
            savedState = fm.saveFragmentInstanceState(theFragment);
            stateParcel = new FragmentStateParcel(classname, savedState);
            backStackFragmentStateParcels.add(stateParcel);
            Log.d(TAG, classname + " saved from back stack, LifeCycle ");
        }


        outState.putParcelableArrayList(BUNDLE_KEY_BACKSTACK_FRAGMENT_STATES, backStackFragmentStateParcels);
        super.onSaveInstanceState(outState);
    }
    /**
     * Bundle key shared by the save and restore methods for the list of fragment parcels.
     */
    private static final String BUNDLE_KEY_BACKSTACK_FRAGMENT_STATES =
            "backStackFragmentStates";
    /**
     * Android calls this only with a non-null saved bundle, after onStart and before onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
        ArrayList<FragmentStateParcel> fragmentStateParcels;
        FragmentStateParcel stateParcel;
        Fragment fragment;
        int size = 0;
        fragmentStateParcels =
                savedInstanceState.getParcelableArrayList(BUNDLE_KEY_BACKSTACK_FRAGMENT_STATES);
        if (fragmentStateParcels != null) {
            size = fragmentStateParcels.size();
        }
        Log.d(TAG, size + " fragment(s) to restore, LifeCycle");

        // The first parcel becomes the new root and the rest are pushed in saved order, so a
        // two-entry list rebuilds the root and then one pushed fragment; an empty or missing list
        // leaves the stack untouched.
        if (size > 0) {
            stateParcel = fragmentStateParcels.get(0);
            fragment = stateParcel.newFragmentInstance();
            Log.i("MainActivity", "LifeCycle, fragment: "+fragment.toString());
            popToRootFragment(fragment);
            Log.d(TAG, fragment.getClass().getName() + " restored in back stack, LifeCycle");
            for (int i = 1; i < size; i++) {
                stateParcel = fragmentStateParcels.get(i);
                fragment = stateParcel.newFragmentInstance();
                pushFragment(fragment);
                Log.d(TAG, fragment.getClass().getName() + " restored in back stack, LifeCycle");
            }
        }
    }


    /**
     * With more than one fragment the top one is popped, so a count of three leaves two; with one
     * or none the activity finishes.
     */
    @Override
    public void onBackPressed() {
        int backStackCount = getStackedFragmentCount();
        Log.i(TAG, "OnBackPressed.BackStack: " + mBackStackFragments + "  count " + backStackCount);
        if (backStackCount > 1) {
            popFragment();
        } else if (backStackCount > 2) {
            ScannerFragment prevFragment = (ScannerFragment) mBackStackFragments.get(backStackCount - 1);
            popToRootFragment(prevFragment);
            popFragment();
        }
        else finish ();


    }

}

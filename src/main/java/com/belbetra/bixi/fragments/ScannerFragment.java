/*
 * Drives the main device screen. It picks which stored bixi to show and renders its name, battery,
 * signal and two gesture profiles. It also lets the user choose new profiles from two sliding bars
 * and push them to the device. onCreateView and onResume both call getBundleBixi to choose
 * mBondedBixi from shared preferences, fragment arguments or the database, then call displayBixi
 * to fill the views; displayBixi then clears the preference hand-off keys. Device commands go out
 * through BLEServiceCommander, and answers come back as broadcasts handled by mBluetoothReceiver,
 * which is registered in onResume and unregistered in onPause. mBondedBixi, the two pending
 * profile strings and the shared preferences are the state these paths share, and prefs and editor
 * must be created in onCreateView before any other method runs.
 */
package com.belbetra.bixi.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.dialog.BixiSelectorDialog;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.service.DebugBLE;
import com.belbetra.bixi.settings.BixiSettingsActivity;
import com.belbetra.bixi.tutorial.StartTutorialActivity;
import com.belbetra.bixi.utils.AnimationViewHelper;
import com.belbetra.bixi.utils.BixiSignalUtils;
import com.belbetra.bixi.utils.BixiUtils;
import com.belbetra.bixi.utils.PreferencesHelper;
import com.belbetra.bixi.utils.view.CapitalizeTextView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as the click listener for each profile entry in both bars, including the custom entries. It
 * also implements the back-stack listener interface, with an empty callback.
 */
public class ScannerFragment extends Fragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Preference key for a flag that displayIt sets after showing the connection hint toast. Once
     * it is true, later displays skip the toast.
     */
    public static final String TOAST_BIXI_ALREADY_SHOWN = "TOAST_BIXI_ALREADY_SHOWN";

    /**
     * Preference key holding the address of a bixi whose first-connection dialog sent the user to
     * system Bluetooth settings. getBundleBixi gives it top priority, onActivityResult and
     * startTutorial read it as a fallback, and displayBixi clears it after each display.
     */
    public static final String BACK_FROM_SETTINGS = "BACK_FROM_SETTINGS";
    /**
     * Preference key that getBundleBixi reads as the second choice of bixi address, after
     * BACK_FROM_SETTINGS. This class only clears it, in displayBixi.
     */
    public static final String BACK_FROM_BIXI_SETTINGS = "BACK_FROM_BIXI_SETTINGS";
    /**
     * Argument keys written by newInstance and read back by getBundleBixi. ARG_CURRENT_BIXI is
     * also the extra that carries the bixi to StartTutorialActivity and back from it.
     */
    public static final String ARG_CURRENT_BIXI = "ARG_CURRENT_BIXI";
    public static final String ARG_CURRENT_BIXI_SHOULD_DISPLAY = "ARG_CURRENT_BIXI_SHOULD_DISPLAY";
    public static final String ARG_IS_NEW_BIXI = "ARG_IS_NEW_BIXI";

    private static final String TAG = ScannerFragment.class.getSimpleName();

    /**
     * Request code matched in onActivityResult: a cancelled result shows the Bluetooth-disabled
     * panel and an OK result hides it.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Preference key for the last displayed address. It is written in onSaveInstanceState and
     * onStop, used by getBundleBixi only when no argument bundle or settings address is present,
     * and cleared by displayBixi.
     */
    private static final String LAST_BIXI_DISPLAYED = "LAST_BIXI_DISPLAYED";
    /**
     * Request code for StartTutorialActivity; on RESULT_OK the bixi returned under
     * ARG_CURRENT_BIXI becomes mBondedBixi.
     */
    private static final int REQUEST_TUTORIAL = 304;

    /**
     * Request code for the system Bluetooth settings screen opened from the first-connection
     * dialog. It is matched for any result code.
     */
    private static final int REQUEST_SETTINGS_BLE_CONNECT = 4000;


    /**
     * Which profile bar a selection came from. LEFT writes profile2Ic and closes the left bar;
     * RIGHT writes profile1Ic and closes the right bar.
     */
    public enum Side {RIGHT, LEFT}

    /**
     * Currently open device picker, kept so that displayIt and new scan results can dismiss it
     * before a device is drawn or another picker is created.
     */
    private BixiSelectorDialog mBixiSelectorDialog;

    /**
     * Both are created in onCreateView. Every method that reads them, including onResume and the
     * receiver, depends on that having run first.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    /**
     * True when the fragment was created to add a new device. Once the tutorial is over,
     * displayBixi then shows the empty scan state, and connection broadcasts are ignored.
     * scanForBixi resets it to false.
     */
    private boolean isNew = false;
    /**
     * Set when no bixi could be chosen and a battery request was sent to each stored bixi instead.
     */
    private boolean isBixiFromBatteryCheckDisplay = false;

    /**
     * The bixi the screen is built around. Most broadcast branches act only when the broadcast's
     * address equals this one's. Many paths refetch it from DBManager by address, so it usually
     * reflects the stored row rather than a parceled copy.
     */
    private BixiBean mBondedBixi = null;

    /**
     * Right-bar profile entries. Their top compound drawable switches between an off image, set by
     * initiateRightBarIcons, and an on image for the selected or stored profile.
     */
    private TextView hueProfIcon, callProfIcon, boseProfIcon, lifxProfIcon, musicProfIcon, selfieProfIcon, goProProfIcon, driveModeProfIcon, hudwayProfIcon;
    private TextView httpProfIcon, iftttProfIcon, httpLeftProfIcon, iftttLeftProfIcon;
    /**
     * Left-bar counterparts of the right-bar entries, reset by initiateLeftBarIcons and lit by
     * updateSecondProfile or setNewProfileValue.
     */
    private TextView hueLeftProfIcon, callLeftProfIcon, boseLeftProfIcon, lifxLeftProfIcon, musicLeftProfIcon, selfieLeftProfIcon, goProLeftProfIcon, driveModeLeftProfIcon, hudwayLeftProfIcon;
    private ImageView navigationIcon;
    /**
     * profile 1 is the 1 in right mode
     * profile 2 is the 2 in left mode
     */
    private ImageView profile1Ic, profile2Ic;
    /**
     * Labels under profile1Ic and profile2Ic showing the chosen profile's menu string, empty when
     * no profile is known.
     */
    private CapitalizeTextView profile1Text, profile2Text;

    /**
     * Bar shown when a new selection's two-character prefix differs from the other side's stored
     * profile. Sync sends the pending values; discard reloads the profiles from the device.
     */
    private RelativeLayout syncLayout;
    /**
     * Pending profile strings, set by setNewProfileValue or by the tutorial result and sent by
     * syncProfiles. When ACTION_PROFILE_SET arrives for the chosen address, each non-null value is
     * copied into mBondedBixi and reset to null.
     */
    private String tempProfileRight;
    private String tempProfileLeft;
    private TextView syncBtn;
    private TextView discardBtn;
    /**
     * Panel shown while Bluetooth is off. It holds enableBtn and the progressBle spinner, which
     * take turns while the adapter turns on.
     */
    private RelativeLayout enablingBltLayout;
    private TextView enableBtn;
    private ImageView scanButton;
    private TextView tvBixiName;
    private ScrollView rightActionBar;
    private ScrollView leftActionBar;
    /**
     * Full-screen layer placed behind an open profile bar. Tapping it slides out whichever bar is
     * visible.
     */
    private RelativeLayout settingsOverlay;
    private ImageView localisationIcon;

    private ImageView batteryLogo;
    private SeekBar batterySeekBar;

    private ImageView bixiIcon;
    private ImageView bixiIconEmpty;
    private GifImageView scanningBixiImg;

    private ImageView bixiSettingsBtn;

    private ProgressBar progressBle;

    private LinearLayout nodataCloseBtn;

    /**
     * Assigned at the end of onCreateView; onResume calls isEnabled on it, and the enable and scan
     * buttons use it.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Created in onCreateView; onPause removes any pending scanRunnable callbacks from it.
     */
    private Handler scanHandler;

    private Runnable scanRunnable;

    /**
     * First-connection dialog. It is kept so that a second one is not built while it is showing,
     * and so that scan results do not open the picker on top of it.
     */
    private AlertDialog alertDialogSettings;

    /**
     * Last list received with ACTION_BIXI_FOUND; onResume makes sure it is at least an empty list.
     */
    private ArrayList<BixiBean> pairedBixiList;

    /**
     * Gesture tutorial panel, visible while the TUTORIAL_OVER preference is false.
     */
    private ConstraintLayout tutorialLayout;

    /**
     * True once a bixi has been drawn. While it is set, displayBixi draws a connected candidate
     * only if its address matches mBondedBixi. setNoBixiConnected resets it.
     */
    private boolean isThereAnyBixiDisplayed = false;
    /**
     * isFromTouchScan is set by scanForBixi. This isOverlayRunning field is separate from the
     * preference of the same name used in onViewCreated and onStop.
     */
    boolean isOverlayRunning = false;
    boolean isFromTouchScan = false;


    /**
     * Packs the bixi, which may be null, and the two flags into the fragment arguments so that
     * they survive re-creation. getBundleBixi reads them back on every onCreateView and onResume,
     * unless a preference address takes priority.
     */
    public static ScannerFragment newInstance(BixiBean bixi, boolean shouldDisplayBixi, boolean isNewBixi) {
        if (bixi != null) {
            Log.e(TAG, "newInstance name=" + bixi.bixiName + " isConnected=" + bixi.isConnected + " shouldDisplay=" + shouldDisplayBixi + " isNew=" + isNewBixi);
        } else {
            Log.e(TAG, "newInstance bixi null isNew=" + isNewBixi+" shouldDisplay="+shouldDisplayBixi);
        }
        ScannerFragment f = new ScannerFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_CURRENT_BIXI, bixi);
        b.putBoolean(ARG_CURRENT_BIXI_SHOULD_DISPLAY, shouldDisplayBixi);
        b.putBoolean(ARG_IS_NEW_BIXI, isNewBixi);
        f.setArguments(b);

        return f;
    }

    /**
     * Shows a non-cancelable first-connection dialog while PREF_SHOW_HELP plus the bixi's address
     * holds -1. Choosing settings stores 0 under that key, records the address under
     * BACK_FROM_SETTINGS and opens system Bluetooth settings; the return is handled in
     * onActivityResult. For an address already handled, it only shows the gesture tutorial while
     * TUTORIAL_OVER is false. Example: the first connection of address A shows the dialog; after
     * the user taps settings, the next call for A goes straight to the tutorial check.
     */
    private void displayDialogForSettings(final BixiBean bixiBean) {

        boolean helpNeed = PreferencesHelper.getIntValue(getContext(), "PREF_SHOW_HELP" + bixiBean.bixiAddress) == -1;

        if (helpNeed) {
            // Skips building a second dialog while one is on screen, since both
            // ACTION_BIXI_CONNECTED and displayBixi can call this for the same device in quick
            // succession.
            if (alertDialogSettings == null || !alertDialogSettings.isShowing()) {
                // Locks the activity menu; it is unlocked again from onActivityResult or from
                // onResume once TUTORIAL_OVER is true.
                enableMenu(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.first_connection);
                builder.setView(R.layout.dialog_new_bixi_settings);
                builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                            PreferencesHelper.saveInt(getContext(), "PREF_SHOW_HELP" + bixiBean.bixiAddress, 0);

                            // Saved before leaving so that getBundleBixi, onActivityResult and the
                            // settings and tutorial buttons can find the same device when the
                            // fragment comes back.
                            editor.putString(ScannerFragment.BACK_FROM_SETTINGS, bixiBean.bixiAddress);
                            editor.apply();
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivityForResult(intentOpenBluetoothSettings, REQUEST_SETTINGS_BLE_CONNECT);

                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the only way to close it is the settings button, which also
                // sets the preference that stops it from reappearing.
                builder.setCancelable(false);
                alertDialogSettings = builder.create();
                Log.d("HelpNeed", "" + bixiBean.toString());
                alertDialogSettings.show();
            }
        } else {
            if (!prefs.getBoolean("TUTORIAL_OVER", false)) {
                displayGestureTutorial();
                Log.e(TAG, "Bixi help already shown for this bixi");
            }
        }
    }

    /**
     * Casts the host to DeviceScanActivity, so this fragment only works when attached to that
     * activity.
     */
    private void enableMenu(boolean enable) {
        ((DeviceScanActivity) getActivity()).enableDelegate(enable);
    }

    /**
     * Toggles the activity menu, both profile buttons and the bixi settings button together.
     * onResume calls it with true once TUTORIAL_OVER is set.
     */
    private void enableActionWhileTutorialNotFinish(boolean enable) {
        enableMenu(enable);
        profile1Ic.setEnabled(enable);
        profile2Ic.setEnabled(enable);
        bixiSettingsBtn.setEnabled(enable);
    }

    /**
     * Shows the tutorial panel while TUTORIAL_OVER is false and hides it otherwise, so callers may
     * invoke it without checking the flag first.
     */
    private void displayGestureTutorial() {
        tutorialLayout.setVisibility(prefs.getBoolean("TUTORIAL_OVER", false) ? View.GONE : View.VISIBLE);
    }


    /**
     * Chooses mBondedBixi from the first source present, in this order: the BACK_FROM_SETTINGS
     * address, the BACK_FROM_BIXI_SETTINGS address, the fragment arguments, then
     * LAST_BIXI_DISPLAYED. With none of these, it sends a battery request to each stored bixi. In
     * the arguments branch, a new-device flag forces the choice back to null. Example: arguments
     * with bixi A, shouldDisplay true and isNew false give the stored row for A's address.
     */
    private void getBundleBixi() {

        Bundle b = getArguments();
        String address = prefs.getString(LAST_BIXI_DISPLAYED, null);
        String addressFromSettings = prefs.getString(BACK_FROM_SETTINGS, null);
        String addressFromBixiSettings = prefs.getString(BACK_FROM_BIXI_SETTINGS, null);

        // Loaded up front because both fallback branches below loop over it; a null or empty list
        // sends no requests.
        List<BixiBean> bixiBeanList = DBManager.getAll(BixiBean.class);

        if (addressFromSettings != null) {
            Log.d(TAG, "addressFromSettings != null");
            mBondedBixi = DBManager.getBixi(addressFromSettings);
        } else if (addressFromBixiSettings != null) {
            Log.d(TAG, "addressFromBixiSettings != null");
            mBondedBixi = DBManager.getBixi(addressFromBixiSettings);
        } else if (b != null) {

            mBondedBixi = b.getParcelable(ARG_CURRENT_BIXI);
            boolean shouldDisplayBixi = b.getBoolean(ARG_CURRENT_BIXI_SHOULD_DISPLAY);
            isNew = b.getBoolean(ARG_IS_NEW_BIXI);
            Log.d(TAG, "getBundleBixi display the bixi [?] " + shouldDisplayBixi + "  -- isNew: " + isNew + " -- address : " + address + " \n Bixi: " + mBondedBixi);
            if (mBondedBixi != null) {
                // Replaces the parceled copy from the arguments with the stored row for that
                // address, so that profiles, battery and flags come from the database.
                mBondedBixi = DBManager.getBixi(mBondedBixi.bixiAddress);
                Log.d(TAG, "getBundleBixi bixi=" + mBondedBixi);
            }

            // A new-device launch drops the chosen bixi so that displayBixi can fall back to the
            // empty scan state.
            if (isNew) {
                // re init mBondedBixi
                mBondedBixi = null;
            } else {
                if (shouldDisplayBixi) {
                    if (mBondedBixi != null) {
                        // Fetches the same address from the database a second time; mBondedBixi
                        // already holds that row at this point.
                        mBondedBixi = DBManager.getBixi(mBondedBixi.bixiAddress);
                    } else {

                        // request all the battery state of the bixi( the soft has no history)
                        isBixiFromBatteryCheckDisplay = true;
                        // With no bixi to show, each stored device is asked for its battery state;
                        // an empty or null list sends nothing.
                        if (bixiBeanList != null && bixiBeanList.size() > 0) {
                            for (BixiBean bixi : bixiBeanList) {
                                BLEServiceCommander.requestBatteryState(bixi, getContext());
                            }
                        }
                    }
                }
            }
        } else if (address != null) {
            mBondedBixi = DBManager.getBixi(address);
        } else {
            // request all the battery state of the bixi( the soft has no history)
            isBixiFromBatteryCheckDisplay = true;
            if (bixiBeanList != null && bixiBeanList.size() > 0) {
                for (BixiBean bixi : bixiBeanList) {
                    BLEServiceCommander.requestBatteryState(bixi, getContext());
                }
            }
        }
    }

    /**
     * Takes the last element returned by DBManager.getAll as mBondedBixi, or null when the list is
     * null or empty.
     */
    private void getBixiFromDB() {
        List<?> bixiList = DBManager.getAll(BixiBean.class);
        if (bixiList != null && bixiList.size() > 0) {
            mBondedBixi = (BixiBean) bixiList.get(bixiList.size() - 1);
        } else {
            mBondedBixi = null;
        }
    }

    /**
     * Resets the screen to the empty state. It forgets mBondedBixi, clears the displayed flag,
     * shows the scan button and the empty icon, hides every device detail, and resets both profile
     * buttons to the custom icon with blank labels.
     */
    private void setNoBixiConnected() {
        mBondedBixi = null;
        isThereAnyBixiDisplayed = false;
        scanButton.setVisibility(View.VISIBLE);
        bixiIconEmpty.setVisibility(View.VISIBLE);
        bixiIcon.setVisibility(View.GONE);
        tvBixiName.setVisibility(View.GONE);
        batteryLogo.setVisibility(View.GONE);
        batterySeekBar.setVisibility(View.GONE);
        bixiSettingsBtn.setVisibility(View.GONE);
        scanningBixiImg.setVisibility(View.GONE);
        localisationIcon.setVisibility(View.GONE);
        // The profile buttons are reset only while a context is available, because the drawables
        // are loaded through it.
        if (getContext() != null) {
            profile1Ic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_prof_icon));
            profile1Text.setText("");
            profile2Text.setText("");
            profile2Ic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_prof_icon));
        }
    }


    /**
     * Decides what the screen shows for a candidate bixi. A new-device launch after the tutorial
     * gives the empty state. A connected candidate is drawn when nothing is drawn yet or when its
     * address matches mBondedBixi. Otherwise, if nothing is drawn, the first connected stored bixi
     * is drawn, or the empty state when there is none. It then clears the three address hand-off
     * keys. Example: a disconnected candidate, nothing drawn yet and a stored list of [A off, B
     * on] draws B.
     */
    private void displayBixi(BixiBean bixi) {
        // Adopts the candidate only when no bixi is chosen yet, so a candidate with a different
        // address does not replace the current device.
        if (mBondedBixi == null) {
            mBondedBixi = bixi;
        }

        if (bixi != null) {
            // Runs the first-connection check for every non-null candidate, even one that ends up
            // not being drawn.
            displayDialogForSettings(bixi);
        }
        // isNew forces the empty state only once the tutorial has been completed; before that, the
        // normal display rules apply.
        if (isNew && prefs.getBoolean("TUTORIAL_OVER", false)) {
            Log.d(TAG, "displayBixi : isNew = true");
            setNoBixiConnected();
        } else if (bixi != null && bixi.isConnected && (!isThereAnyBixiDisplayed || (mBondedBixi != null && bixi.bixiAddress != null && bixi.bixiAddress.equals(mBondedBixi.bixiAddress)))) {
            displayIt(bixi);
        } else {
            if (!isThereAnyBixiDisplayed) {
                boolean found = false;
                List<BixiBean> bixiLocalList = DBManager.getAll(BixiBean.class);
                if (bixiLocalList != null) {
                    for (BixiBean bb : bixiLocalList) {
                        // found keeps later connected rows from replacing the first one drawn; the
                        // loop still visits every row.
                        if (!found && bb.isConnected) {
                            displayIt(bb);
                            found = true;
                            // this variable is necessary to know if we already get and display a bixi
                            isThereAnyBixiDisplayed = true;
                        }
                    }
                    if (!found) {
                        setNoBixiConnected();
                    }
                } else {
                    setNoBixiConnected();
                }
            }
        }
        // The hand-off keys are one-shot: they are cleared after each display so that stale
        // addresses do not win over the arguments next time. onStop and onSaveInstanceState write
        // LAST_BIXI_DISPLAYED again.
        editor.putString(BACK_FROM_SETTINGS, null);
        editor.putString(LAST_BIXI_DISPLAYED, null);
        editor.putString(BACK_FROM_BIXI_SETTINGS, null);
        editor.apply();
    }

    /**
     * Tells DeviceScanActivity which bixi is current, passing null when none is chosen.
     */
    private void setCurrentBixi() {
        ((DeviceScanActivity) getActivity()).setCurrentBixi(mBondedBixi);
    }

    /**
     * Fills every detail view from the bixi and makes it the current device, both here and in the
     * activity. An open picker is dismissed first because a device is now shown. The connection
     * hint toast shows only while TOAST_BIXI_ALREADY_SHOWN is false.
     */
    private void displayIt(BixiBean bixi) {
        if (mBixiSelectorDialog != null) {
            mBixiSelectorDialog.dismiss();
        }
        setBixiName(bixi.bixiName);
        displayBattery(bixi);
        displayProfiles(bixi);
        displayRSSI(bixi);
        isThereAnyBixiDisplayed = true;
        mBondedBixi = bixi;
        setCurrentBixi();
        // Visibility is switched last, after the views already hold this bixi's values.
        setBixiVisibility();
        if (!prefs.getBoolean(TOAST_BIXI_ALREADY_SHOWN, false)) {
            Toast.makeText(getContext(), R.string.ensure_bixi_connection, Toast.LENGTH_SHORT).show();
            editor.putBoolean(TOAST_BIXI_ALREADY_SHOWN, true).apply();
        }
    }

    /**
     * Leaves the seek bar untouched for a level of 0 or below, so an unread level does not wipe
     * the last level shown.
     */
    private void displayBattery(BixiBean bixi) {
        if (bixi.lastBatteryLevel > 0) {// 0 = invalid value
            batterySeekBar.setProgress(bixi.lastBatteryLevel);
        }
        if (DebugBLE.DEBUG_BATTERIE) {
            Log.d(TAG, "Update battery " + bixi.lastBatteryLevel + "\n " + bixi.toString());
        }
    }

    /**
     * Inverse of setNoBixiConnected: it hides the scan controls and shows the device details.
     */
    private void setBixiVisibility() {
        scanButton.setVisibility(View.GONE);
        bixiIconEmpty.setVisibility(View.GONE);
        scanningBixiImg.setVisibility(View.GONE);
        bixiIcon.setVisibility(View.VISIBLE);
        tvBixiName.setVisibility(View.VISIBLE);
        batteryLogo.setVisibility(View.VISIBLE);
        batterySeekBar.setVisibility(View.VISIBLE);
        localisationIcon.setVisibility(View.VISIBLE);
        bixiSettingsBtn.setVisibility(View.VISIBLE);
    }

    /**
     * BixiSignalUtils turns the stored rssi into a drawable for the location icon.
     */
    private void displayRSSI(BixiBean bixi) {
        Drawable aDrawable = BixiSignalUtils.getState(getContext(), bixi.rssi);
        localisationIcon.setImageDrawable(aDrawable);
    }

    /**
     * Draws the stored left profile on profile1 through updateFirstProfile and the stored right
     * profile on profile2 through updateSecondProfile; a null value leaves that button as it was.
     * When the device is connected and either profile starts with 0F, a long toast warns if
     * PREF_LOGIN_ID is missing or blank. Example: connected, left 0F…, right 02… and no login id
     * give exactly one toast.
     */
    private void displayProfiles(BixiBean bixi) {
        boolean mustBeRegistered = false;
        if (bixi.lastLeftProfile != null) {
            updateFirstProfile(bixi.lastLeftProfile);
            if (bixi.isConnected) {
                if (bixi.lastLeftProfile.startsWith("0F")) {
                    mustBeRegistered = true;
                }
            }
        } else {
            Log.d("Attention", "bixi.lastLeftProfile is null");
        }
        if (bixi.lastRightProfile != null) {

            updateSecondProfile(bixi.lastRightProfile);
            if (bixi.isConnected) {
                if (bixi.lastRightProfile.startsWith("0F")) {
                    mustBeRegistered = true;
                }
            }
        } else {
            Log.d("Attention", "bixi.lastRightProfile is null");
        }
        if (mustBeRegistered) {
            String idUser = PreferencesHelper.getStringValue(getContext(), "PREF_LOGIN_ID");
            // trim makes an id made only of whitespace count as missing.
            if (idUser == null || idUser.trim().equals("")) {
                Toast.makeText(getContext(), R.string.error_user_not_login, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the user before asking for the profiles again. Yes sends requestProfilValue for the
     * given bixi, and no only closes the dialog. It is called when a profile broadcast leaves
     * either side null.
     */
    private void displayRefreshProfil(final BixiBean bixi) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setMessage(getString(R.string.force_refresh));
        b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BLEServiceCommander.requestProfilValue(bixi, getContext());
                dialog.dismiss();
            }
        });

        b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * Sends each non-null pending profile to mBondedBixi and hides the sync bar. The pending
     * values are not cleared here; ACTION_PROFILE_SET for the same address clears them. With no
     * chosen bixi, it only logs.
     */
    private void syncProfiles() {
        if (mBondedBixi != null) {
            // Applies edits left pending on the shared editor, such as the first-use hint flags
            // that checkFirstTimeProfileSet only puts.
            editor.apply();
            Log.d("send_profile", mBondedBixi.toString());
            if (tempProfileLeft != null) {
                BLEServiceCommander.setLeftValue(mBondedBixi, getActivity(), tempProfileLeft);
            }
            if (tempProfileRight != null) {
                BLEServiceCommander.setRightValue(mBondedBixi, getActivity(), tempProfileRight);
            }
            hideSyncLayout();

        } else {
            Log.e(TAG, "Something wrong, no bixi connected");
        }
    }

    /**
     * Order matters here. prefs and editor must exist before getBundleBixi, and initVar must look
     * up the views before initValues, initVisibility and displayBixi touch them. The Bluetooth
     * adapter is fetched last, so only click listeners, which run later, and lifecycle methods
     * after this one may use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.scanner_fragment_layout, container, false);
        // ButterKnife binds startTutorial to its button; the other views are looked up by hand in
        // initVar.
        ButterKnife.bind(this, view);
        prefs = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        getBundleBixi();
        initVar(view);
        initValues();
        initVisibility();

        displayBixi(mBondedBixi);

        if (mBondedBixi != null) {
            Log.d(TAG, "onCreateView displayBixi : " + mBondedBixi.toString());
        }
        // If no bixi is chosen, falls back to the BACK_FROM_SETTINGS address. If there is still
        // none, it opens nothing and only looks the bixi up by the displayed name, so a second tap
        // can open the settings.
        bixiSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBondedBixi == null) {
                    String addressFromSettings = prefs.getString(BACK_FROM_SETTINGS, null);
                    if (addressFromSettings != null) {
                        mBondedBixi = DBManager.getBixi(addressFromSettings);
                    }
                }
                if (mBondedBixi != null) {
                    Intent intent = new Intent(getActivity(), BixiSettingsActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("ARG_BIXI", mBondedBixi);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    String name = tvBixiName.getText().toString();
                    if (!name.isEmpty()) {
                        mBondedBixi = DBManager.getBixiByName(name);
                    }

                    Log.e(TAG, "BondedBixi is null");
                }
            }
        });

        // Tapping the overlay slides out whichever profile bar is open and then removes the
        // overlay.
        settingsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftActionBar.getVisibility() == View.VISIBLE) {
                    leftActionBar.startAnimation(AnimationViewHelper.hideLeftBarAnim());
                    leftActionBar.setVisibility(View.GONE);
                }
                if (rightActionBar.getVisibility() == View.VISIBLE) {
                    rightActionBar.startAnimation(AnimationViewHelper.hideRightBarAnim());
                    rightActionBar.setVisibility(View.GONE);
                }
                settingsOverlay.setVisibility(View.GONE);
            }
        });

        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncProfiles();
            }
        });

        // Discard drops the local choice: it hides the bar, asks the device for its stored
        // profiles and turns every bar entry off until they arrive. The pending profile strings
        // are left as they are.
        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSyncLayout();
                BLEServiceCommander.requestProfilValue(mBondedBixi, getActivity());
                initiateLeftBarIcons();
                initiateRightBarIcons();
            }
        });
        // Turns the adapter on directly; the panel then follows ACTION_STATE_CHANGED in the
        // receiver, from the spinner to hidden.
        enableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBluetoothAdapter.enable();
            }
        });


        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DeviceScanActivity) getActivity()).openDrawer();
                Log.d("toto", "navigationIcon click");
            }
        });

        // profile1Ic opens the right bar. With no chosen bixi, it first tries a lookup by the
        // displayed name. A null bixi or one with isBrowse set shows a toast instead.
        profile1Ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBondedBixi == null) {
                    String name = tvBixiName.getText().toString();
                    if (!name.isEmpty()) {
                        mBondedBixi = DBManager.getBixiByName(name);
                    }
                }

                if (mBondedBixi != null && !mBondedBixi.isBrowse) {
                    rightActionBar.setVisibility(View.VISIBLE);
                    rightActionBar.startAnimation(AnimationViewHelper.showRightBarAnim());
                    settingsOverlay.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), R.string.bixi_browsing, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same handler as profile1Ic, but it opens the left bar.
        profile2Ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBondedBixi == null) {
                    String name = tvBixiName.getText().toString();
                    if (!name.isEmpty()) {
                        mBondedBixi = DBManager.getBixiByName(name);
                    }
                }

                if (mBondedBixi != null && !mBondedBixi.isBrowse) {
                    leftActionBar.setVisibility(View.VISIBLE);
                    leftActionBar.startAnimation(AnimationViewHelper.showLeftBarAnim());
                    settingsOverlay.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), R.string.bixi_browsing, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Manual battery request for the chosen bixi; a tap with no bixi does nothing.
        ImageView batteryBtn = (ImageView) view.findViewById(R.id.battery_btn);
        batteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBondedBixi != null) {
                    Log.v(TAG, "User request batterie level");
                    BLEServiceCommander.requestBatteryState(mBondedBixi, getActivity());
                }
            }
        });
        // Returns true for every touch so that the seek bar acts as a read-only gauge and the user
        // cannot drag it.
        batterySeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scanningBixiImg.setVisibility(View.GONE);
        scanHandler = new Handler();

        // Scanning needs an adapter that is present and enabled; otherwise the tap is ignored.
        // Results are handled when ACTION_BIXI_FOUND reaches the receiver.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    scanButton.setVisibility(View.GONE);
                    tvBixiName.setVisibility(View.GONE);
                    scanForBixi(false);
                }
            }
        });
        nodataCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanningBixiImg.setVisibility(View.GONE);
            }
        });



        // The adapter lookup comes after all listeners are set; onResume later calls isEnabled on
        // it without a null check.
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        return view;
    }

    /**
     * On first run, shows highlight overlays over the device views and starts a seven-step
     * MaterialShowcaseSequence. An isOverlayRunning preference guards it, so a recreated view does
     * not start a second tour. Dismissing step 5 or step 6 hides the overlays and clears firstrun.
     * onStop resets the guard and the showcase state.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View myView = view;
        if (prefs.getBoolean("firstrun", true)) {
            view.findViewById(R.id.loc_icon_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.battery_hor_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bixi_icon_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bixi_settings_btn_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.battery_seek_bar_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bonded_device_name_overlay).setVisibility(View.VISIBLE);
            // The overlays are brought to the front after being made visible, so they sit above
            // the real views the showcase steps point at.
            view.findViewById(R.id.bixi_icon_overlay).bringToFront();
            view.findViewById(R.id.bixi_settings_btn_overlay).bringToFront();
            view.findViewById(R.id.battery_hor_overlay).bringToFront();
            view.findViewById(R.id.battery_seek_bar_overlay).bringToFront();
            view.findViewById(R.id.bonded_device_name_overlay).bringToFront();

            // Clears the library's stored single-use records so the sequence with id 100 can show
            // again while firstrun is still true.
            MaterialShowcaseView.resetAll(getActivity());
            if (!prefs.getBoolean("isOverlayRunning", false)) {
                editor.putBoolean("isOverlayRunning", true).apply();
                ShowcaseConfig config = new ShowcaseConfig();
                config.setDelay(500); // half second between each showcase view

                // The sequence and each step share the id 100, which the library uses to remember
                // which showcases were already shown.
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "100");

                sequence.setConfig(config);

                sequence.singleUse("100"); // provide a unique ID used to ensure it is only shown once

                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.navigation_icon))
                                .setContentText(getString(R.string.tutorial_open_menu))
                                .setDismissOnTouch(true)
                                .setShapePadding(30)
                                .singleUse("100")
                                .build()
                );
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.loc_icon_overlay))
                                .setContentText(getString(R.string.tutorial_how_far))
                                .setDismissOnTouch(true)
                                .setShapePadding(10)
                                .singleUse("100")
                                .build()
                );
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.battery_hor_overlay))
                                .setContentText(getString(R.string.tutorial_battery))
                                .setDismissOnTouch(true)
                                .setShapePadding(10)
                                .singleUse("100") // provide a unique ID used to ensure it is only shown once
                                .build()
                );
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.bixi_settings_btn_overlay))
                                .setContentText(getString(R.string.tutorial_customize))
                                .setDismissOnTouch(true)
                                .setShapePadding(15)
                                .singleUse("100") // provide a unique ID used to ensure it is only shown once
                                .build()
                );
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.profile_1_ic))
                                .setContentText(getString(R.string.tutorial_add_first))
                                .setDismissOnTouch(true)
                                .setShapePadding(10)
                                .singleUse("100") // provide a unique ID used to ensure it is only shown once
                                .build()
                );
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.profile_2_ic))
                                .setContentText(getString(R.string.tutorial_add_second))
                                .setDismissOnTouch(true)
                                .setShapePadding(10)
                                .singleUse("100") // provide a unique ID used to ensure it is only shown once
                                .build()
                );
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(view.findViewById(R.id.scan_btn))
                                .setContentText(getString(R.string.tutorial_scan))
                                .setDismissOnTouch(true)
                                .setShapePadding(15)
                                .singleUse("100") // provide a unique ID used to ensure it is only shown once
                                .build()
                );

                sequence.start();

                sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
                    @Override
                    public void onShow(MaterialShowcaseView materialShowcaseView, int i) {
                        Log.d("onShow", "isOverlayRunning");
                    }
                });

                sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
                    @Override
                    public void onDismiss(MaterialShowcaseView materialShowcaseView, int i) {
                        Log.d("onDismiss", i + "");
                        // Indices follow the order in which the steps were added, from 0 for the
                        // navigation icon to 6 for the scan button. Only dismissing one of the
                        // last two steps clears firstrun, so leaving the tour earlier keeps it
                        // true and the tour runs again.
                        if (i == 5 || i == 6) {
                            myView.findViewById(R.id.loc_icon_overlay).setVisibility(View.GONE);
                            myView.findViewById(R.id.bixi_icon_overlay).setVisibility(View.GONE);
                            myView.findViewById(R.id.bixi_settings_btn_overlay).setVisibility(View.GONE);
                            myView.findViewById(R.id.battery_hor_overlay).setVisibility(View.GONE);
                            myView.findViewById(R.id.battery_seek_bar_overlay).setVisibility(View.GONE);
                            myView.findViewById(R.id.bonded_device_name_overlay).setVisibility(View.GONE);
                            editor.putBoolean("firstrun", false).apply();
                        }
                    }
                });

            } else {
                // When a tour is already marked as running, this view only gets its overlays
                // hidden.
                hideOverlay(view);
            }

        } else {
            hideOverlay(view);
        }

    }

    /**
     * Hides the six highlight overlays, the same set that the dismiss listener hides at the end of
     * the tour.
     */
    private void hideOverlay(View view) {
        view.findViewById(R.id.loc_icon_overlay).setVisibility(View.GONE);
        view.findViewById(R.id.battery_hor_overlay).setVisibility(View.GONE);
        view.findViewById(R.id.bixi_icon_overlay).setVisibility(View.GONE);
        view.findViewById(R.id.bixi_settings_btn_overlay).setVisibility(View.GONE);
        view.findViewById(R.id.battery_seek_bar_overlay).setVisibility(View.GONE);
        view.findViewById(R.id.bonded_device_name_overlay).setVisibility(View.GONE);
    }

    /**
     * Looks up every view and routes each profile entry in both bars, plus both custom entries, to
     * this fragment's onClick. The name label is wired to toggle the device LED.
     */
    private void initVar(View view) {
        syncBtn = (TextView) view.findViewById(R.id.sync_btn);
        bixiIcon = (ImageView) view.findViewById(R.id.bixi_icon);
        enableBtn = (TextView) view.findViewById(R.id.enable_ble_btn);
        scanButton = (ImageView) view.findViewById(R.id.scan_btn);
        discardBtn = (TextView) view.findViewById(R.id.discard_btn);
        profile1Ic = (ImageView) view.findViewById(R.id.profile_1_ic);
        profile1Text = (CapitalizeTextView) view.findViewById(R.id.profile_1_text);
        profile2Ic = (ImageView) view.findViewById(R.id.profile_2_ic);
        profile2Text = (CapitalizeTextView) view.findViewById(R.id.profile_2_text);
        syncLayout = (RelativeLayout) view.findViewById(R.id.sync_layout);
        tvBixiName = (TextView) view.findViewById(R.id.bonded_device_name);
        batteryLogo = (ImageView) view.findViewById(R.id.battery_hor);
        progressBle = (ProgressBar) view.findViewById(R.id.progressBar_ble);
        bixiIconEmpty = (ImageView) view.findViewById(R.id.empty_bixi_icon);
        leftActionBar = (ScrollView) view.findViewById(R.id.left_settings_bar);
        batterySeekBar = (SeekBar) view.findViewById(R.id.battery_seek_bar);
        navigationIcon = (ImageView) view.findViewById(R.id.navigation_icon);
        rightActionBar = (ScrollView) view.findViewById(R.id.right_settings_bar);
        nodataCloseBtn = (LinearLayout) view.findViewById(R.id.no_bixi_close_btn);
        settingsOverlay = (RelativeLayout) view.findViewById(R.id.settings_overlay);
        scanningBixiImg = (GifImageView) view.findViewById(R.id.scanning_bixi);
        bixiSettingsBtn = (ImageView) view.findViewById(R.id.bixi_settings_btn);
        localisationIcon = (ImageView) view.findViewById(R.id.loc_icon);
        enablingBltLayout = (RelativeLayout) view.findViewById(R.id.enabling_bluetooth_layout);
         view.findViewById(R.id.left_custom_prof_id).setOnClickListener(ScannerFragment.this);
         view.findViewById(R.id.custom_prof_id).setOnClickListener(ScannerFragment.this);

        tutorialLayout = (ConstraintLayout) view.findViewById(R.id.tutorial_layout);

        hueProfIcon = (TextView) view.findViewById(R.id.hue_prof_id);
        callProfIcon = (TextView) view.findViewById(R.id.call_prof_id);
        boseProfIcon = (TextView) view.findViewById(R.id.bose_prof_id);
        lifxProfIcon = (TextView) view.findViewById(R.id.lifx_prof_id);
        musicProfIcon = (TextView) view.findViewById(R.id.music_prof_id);
        goProProfIcon = (TextView) view.findViewById(R.id.go_pro_prof_id);
        selfieProfIcon = (TextView) view.findViewById(R.id.selfie_prof_id);
        hudwayProfIcon  =(TextView)view.findViewById(R.id.hudway_prof_id);
        driveModeProfIcon  =(TextView)view.findViewById(R.id.drivemode_prof_id);

        iftttProfIcon = (TextView) view.findViewById(R.id.profile_right_ifttt);
        httpProfIcon = (TextView) view.findViewById(R.id.profile_right_http);

        hueProfIcon.setOnClickListener(ScannerFragment.this);
        boseProfIcon.setOnClickListener(ScannerFragment.this);
        lifxProfIcon.setOnClickListener(ScannerFragment.this);
        httpProfIcon.setOnClickListener(ScannerFragment.this);
        callProfIcon.setOnClickListener(ScannerFragment.this);
        goProProfIcon.setOnClickListener(ScannerFragment.this);
        musicProfIcon.setOnClickListener(ScannerFragment.this);
        iftttProfIcon.setOnClickListener(ScannerFragment.this);
        selfieProfIcon.setOnClickListener(ScannerFragment.this);
        hudwayProfIcon.setOnClickListener(ScannerFragment.this);
        driveModeProfIcon.setOnClickListener(ScannerFragment.this);

        hueLeftProfIcon = (TextView) view.findViewById(R.id.left_hue_prof_id);
        callLeftProfIcon = (TextView) view.findViewById(R.id.left_call_prof_id);
        boseLeftProfIcon = (TextView) view.findViewById(R.id.left_bose_prof_id);
        lifxLeftProfIcon = (TextView) view.findViewById(R.id.left_lifx_prof_id);
        musicLeftProfIcon = (TextView) view.findViewById(R.id.left_music_prof_id);
        goProLeftProfIcon = (TextView) view.findViewById(R.id.left_go_pro_prof_id);
        selfieLeftProfIcon = (TextView) view.findViewById(R.id.left_selfie_prof_id);
        hudwayLeftProfIcon  =(TextView)view.findViewById(R.id.left_hudway_prof_id);
        driveModeLeftProfIcon  =(TextView)view.findViewById(R.id.left_drivemode_prof_id);


        iftttLeftProfIcon = (TextView) view.findViewById(R.id.left_ifttt);
        httpLeftProfIcon = (TextView) view.findViewById(R.id.left_http);

        hueLeftProfIcon.setOnClickListener(ScannerFragment.this);
        callLeftProfIcon.setOnClickListener(ScannerFragment.this);
        lifxLeftProfIcon.setOnClickListener(ScannerFragment.this);
        boseLeftProfIcon.setOnClickListener(ScannerFragment.this);
        musicLeftProfIcon.setOnClickListener(ScannerFragment.this);
        goProLeftProfIcon.setOnClickListener(ScannerFragment.this);
        selfieLeftProfIcon.setOnClickListener(ScannerFragment.this);
        hudwayLeftProfIcon.setOnClickListener(ScannerFragment.this);
        driveModeLeftProfIcon.setOnClickListener(ScannerFragment.this);
        iftttLeftProfIcon.setOnClickListener(ScannerFragment.this);
        httpLeftProfIcon.setOnClickListener(ScannerFragment.this);


        // Reloads the bixi by address before toggling, so the logged LED state comes from the
        // stored row.
        tvBixiName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mBondedBixi != null) {
                    mBondedBixi = DBManager.getBixi(mBondedBixi.bixiAddress);
                    Log.e(TAG, "toggle LED, currentstatus= " + (mBondedBixi.isLedOn ? "on" : "off"));
                    BLEServiceCommander.toggleLED(mBondedBixi, getContext());
                } else {
                    Log.e(TAG, "Can't toggle the LED because bixi instance is null");
                }

            }
        });

    }

    /**
     * Starts both profile buttons on the custom icon with blank labels until displayProfiles
     * replaces them.
     */
    private void initValues() {
        profile1Ic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_prof_icon));
        profile1Text.setText("");
        profile2Ic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_prof_icon));
        profile2Text.setText("");
    }

    /**
     * Hides every optional panel; displayBixi then reveals either the device views or the scan
     * state.
     */
    private void initVisibility() {
        syncLayout.setVisibility(View.GONE);
        progressBle.setVisibility(View.GONE);
        batteryLogo.setVisibility(View.GONE);
        leftActionBar.setVisibility(View.GONE);
        rightActionBar.setVisibility(View.GONE);
        batterySeekBar.setVisibility(View.GONE);
        settingsOverlay.setVisibility(View.GONE);
        scanningBixiImg.setVisibility(View.GONE);
        bixiSettingsBtn.setVisibility(View.GONE);
        localisationIcon.setVisibility(View.GONE);
        enablingBltLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate is called !! this=" + this.toString());

    }

    /**
     * Registers the receiver for Bluetooth state and the device broadcasts, runs bixi selection
     * and display again, then either shows the Bluetooth-off panel or asks the service to
     * reconnect the chosen bixi. Registration comes before getBundleBixi, so broadcasts that
     * follow its battery requests can already be received.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (prefs.getBoolean("TUTORIAL_OVER", false)) {
            tutorialLayout.setVisibility(View.GONE);
            enableActionWhileTutorialNotFinish(true);
        }

        // One receiver is registered with thirteen separate filters; the single unregisterReceiver
        // in onPause removes all of these registrations.
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.ACTION_PROFILE_SET"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.ACTION_GET_PROFILES"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.ACTION_BROWSE"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.ACTION_DATA_AVAILABLE"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.ACTION_PROFILE_NOT_SET"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.batterie_update"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.rssi_read"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_FOUND"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.get_profil_update"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_SEARCHING"));


        getBundleBixi();

        displayBixi(mBondedBixi);

        // ble is disabled
        // give the possibility to enable it
        Log.e(TAG, "onResume : " + (mBondedBixi != null ? mBondedBixi.toString() : "Bixi bonded is null"));
        // showNoBluetooth also clears mBondedBixi, so a device chosen above is dropped while
        // Bluetooth is off.
        if (!mBluetoothAdapter.isEnabled()) {
            showNoBluetooth();
        } else {
            hideNoBluetooth();
            // The BLE is enable

            if (mBondedBixi != null) {
                // Reconnection is requested only when Bluetooth is on and a bixi is chosen.
                BLEServiceCommander.refreshConnect(mBondedBixi, getActivity());
            }
        }
        scanningBixiImg.setVisibility(View.GONE);
        if (pairedBixiList == null) {
            pairedBixiList = new ArrayList<>();
        }
    }

    /**
     * Pairs with onResume: after the receiver is unregistered here, broadcasts sent while the
     * fragment is paused are not handled.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause is called !!");
        scanHandler.removeCallbacks(scanRunnable);

        getActivity().unregisterReceiver(mBluetoothReceiver);
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();

        Log.i(TAG, "onDestroy is called !!");
    }

    /**
     * Handles four outcomes. A cancelled or accepted Bluetooth enable shows or hides the disabled
     * panel. A successful tutorial return adopts the returned bixi, queues the same profile string
     * for both sides and re-enables the menu. A return from system Bluetooth settings reloads the
     * bixi stored under BACK_FROM_SETTINGS, then either continues the gesture tutorial or
     * re-enables the menu.
     */
    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        Log.d("onActivityResult", "ScannerFragment");
        if (requestCode == REQUEST_ENABLE_BT && result == Activity.RESULT_CANCELED) {
            showNoBluetooth();

        } else if (requestCode == REQUEST_ENABLE_BT && result == Activity.RESULT_OK) {
            hideNoBluetooth();

        } else if (result == Activity.RESULT_OK && requestCode == REQUEST_TUTORIAL) {
            // The bixi returned under ARG_CURRENT_BIXI becomes the current device.
            mBondedBixi = data.getParcelableExtra(ARG_CURRENT_BIXI);
            Log.d(TAG, "on revient du tutorial: " + mBondedBixi.toString());
            // Both sides get the same pending string, which syncProfiles sends. Its leading 02
            // matches the music branch in updateFirstProfile and updateSecondProfile.
            tempProfileRight = "0201151613141718";
            tempProfileLeft = "0201151613141718";

            enableMenu(true);

        } else if (requestCode == REQUEST_SETTINGS_BLE_CONNECT) {
            // Reached for any result code from the settings screen. The stored address is passed
            // to DBManager.getBixi whether or not it is null.
            String addressFromSettings = prefs.getString(BACK_FROM_SETTINGS, null);
            mBondedBixi = DBManager.getBixi(addressFromSettings);
            setCurrentBixi();

            if (!prefs.getBoolean("TUTORIAL_OVER", false)) {
                displayGestureTutorial();
            }else{
                enableMenu(true);
            }

        } else {
            super.onActivityResult(requestCode, result, data);
        }
    }

    /**
     * Applies a bar selection locally. It resets that side's bar icons, lights the chosen entry,
     * puts its icon and label on the matching profile button and slides the bar out. With a chosen
     * bixi, it compares the first two characters of the new value with the other side's stored
     * profile: if they differ, it shows the sync bar and stores the value as pending; if they
     * match, it hides the bar. Example: a right-bar value starting 06, with a stored left profile
     * starting 02, shows the sync bar and sets tempProfileLeft. It returns true in every case.
     */
    private boolean setNewProfileValue(TextView aIcon, @DrawableRes int idIcon, String profilValue, Side side, String valueDisplay) {
        if (side.equals(Side.LEFT)) {
            initiateLeftBarIcons();
        } else {
            initiateRightBarIcons();
        }

        aIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), idIcon), null, null);
        if (side.equals(Side.LEFT)) {
            profile2Ic.setImageDrawable(ContextCompat.getDrawable(getContext(), idIcon));
            profile2Text.setText(valueDisplay);
            leftActionBar.startAnimation(AnimationViewHelper.hideLeftBarAnim());
            leftActionBar.setVisibility(View.GONE);
        } else {
            profile1Ic.setImageDrawable(ContextCompat.getDrawable(getContext(), idIcon));
            profile1Text.setText(valueDisplay);
            rightActionBar.startAnimation(AnimationViewHelper.hideRightBarAnim());
            rightActionBar.setVisibility(View.GONE);
        }
        settingsOverlay.setVisibility(View.GONE);
        // Without a chosen bixi, or when the compared stored profile is null, the sync bar and the
        // pending strings are left unchanged.
        if (mBondedBixi != null) {
            if (side.equals(Side.LEFT)) {
                if (mBondedBixi.lastRightProfile != null) {
                    // substring(0, 2) requires both strings to be at least two characters long.
                    if (!mBondedBixi.lastRightProfile.substring(0, 2).equals(profilValue.substring(0, 2))) {
                        showSyncLayout();
                        tempProfileRight = profilValue;

                    } else {
                        hideSyncLayout();
                    }
                }
            } else {
                if (mBondedBixi.lastLeftProfile != null) {
                    if (!mBondedBixi.lastLeftProfile.substring(0, 2).equals(profilValue.substring(0, 2))) {
                        showSyncLayout();
                        tempProfileLeft = profilValue;

                    } else {
                        hideSyncLayout();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows the first-use hint for the tapped entry, then maps each bar entry to its icon, profile
     * string and side through setNewProfileValue. On devices without telephony features, phone
     * entries are refused with a toast. Custom and drive-mode entries only show a coming-soon
     * toast.
     */
    @Override
    public void onClick(View view) {
        // Runs before the switch, so the hint appears even when the selection is refused below.
        checkFirstTimeProfileSet(view.getId());
        Log.d("telephony Featurs", BixiUtils.hasTelephonyFeatures(getContext()) + "");
        // Computed once per click and used by both phone cases.
        boolean deviceHasTelephonyFeatures = BixiUtils.hasTelephonyFeatures(getContext());
        switch (view.getId()) {
            case R.id.hue_prof_id:
                setNewProfileValue(hueProfIcon, R.drawable.profile_hue_on, "0602000000000000", Side.RIGHT, getString(R.string.menu_profile_hue));

                break;
            case R.id.call_prof_id:
                if (deviceHasTelephonyFeatures) {
                    setNewProfileValue(callProfIcon, R.drawable.profile_phone_on, "0702000000000000", Side.RIGHT, getString(R.string.menu_profile_phone));

                } else {
                    Toast.makeText(getActivity(), R.string.phone_capacities, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bose_prof_id:
                setNewProfileValue(boseProfIcon, R.drawable.profile_bose_on, "0B02000000000000", Side.RIGHT, getString(R.string.menu_profile_bose));

                break;
            case R.id.lifx_prof_id:
                setNewProfileValue(lifxProfIcon, R.drawable.profile_lifx_on, "0A02000000000000", Side.RIGHT, getString(R.string.menu_profile_lifx));


                break;
            case R.id.music_prof_id:
                setNewProfileValue(musicProfIcon, R.drawable.profile_music_on, "0201151613141718", Side.RIGHT, getString(R.string.menu_profile_music));


                break;
            case R.id.hudway_prof_id:
                setNewProfileValue(hudwayProfIcon, R.drawable.profile_hudway_on, "0E02000000000000", Side.RIGHT, getString(R.string.menu_profile_hudway));

                break;
            case R.id.go_pro_prof_id:
                setNewProfileValue(goProProfIcon, R.drawable.profile_gopro_on, "0502000000000000", Side.RIGHT, getString(R.string.menu_profile_gopro));

                break;
            case R.id.selfie_prof_id:
                setNewProfileValue(selfieProfIcon, R.drawable.profile_selfie_on, "08010000000000", Side.RIGHT, getString(R.string.menu_profile_selfie));

                break;
            case R.id.drivemode_prof_id:
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();

                break;
            case R.id.profile_right_ifttt:
                setNewProfileValue(iftttProfIcon, R.drawable.profile_ifttt_on, "0F02000000000000", Side.RIGHT, getString(R.string.menu_profile_ifttt));

                break;
            case R.id.profile_right_http:
                setNewProfileValue(httpProfIcon, R.drawable.profile_http_on, "0902000000000000", Side.RIGHT, getString(R.string.menu_profile_http));

                break;
            case R.id.custom_prof_id:
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();

                break;

            case R.id.left_hue_prof_id:
                setNewProfileValue(hueLeftProfIcon, R.drawable.profile_hue_on, "0602000000000000", Side.LEFT, getString(R.string.menu_profile_hue));

                break;
            case R.id.left_call_prof_id:
                if (deviceHasTelephonyFeatures) {
                    setNewProfileValue(callLeftProfIcon, R.drawable.profile_phone_on, "0702000000000000", Side.LEFT, getString(R.string.menu_profile_phone));
                } else {
                    Toast.makeText(getActivity(), R.string.phone_capacities, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.left_bose_prof_id:
                setNewProfileValue(boseLeftProfIcon, R.drawable.profile_bose_on, "0B02000000000000", Side.LEFT, getString(R.string.menu_profile_bose));
                break;
            case R.id.left_lifx_prof_id:
                setNewProfileValue(lifxLeftProfIcon, R.drawable.profile_lifx_on, "0A02000000000000", Side.LEFT, getString(R.string.menu_profile_lifx));
                break;
            case R.id.left_music_prof_id:
                setNewProfileValue(musicLeftProfIcon, R.drawable.profile_music_on, "0201151613141718", Side.LEFT, getString(R.string.menu_profile_music));
                break;
            case R.id.left_hudway_prof_id:
                setNewProfileValue(hudwayLeftProfIcon, R.drawable.profile_hudway_on, "0E02000000000000", Side.LEFT, getString(R.string.menu_profile_hudway));
                break;
            case R.id.left_go_pro_prof_id:
                setNewProfileValue(goProLeftProfIcon, R.drawable.profile_gopro_on, "0502000000000000", Side.LEFT, getString(R.string.menu_profile_gopro));
                break;
            case R.id.left_selfie_prof_id:
                setNewProfileValue(selfieLeftProfIcon, R.drawable.profile_selfie_on, "08010000000000", Side.LEFT, getString(R.string.menu_profile_selfie));
                break;
            case R.id.left_drivemode_prof_id:
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                break;
            case R.id.left_custom_prof_id:
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                break;
            case R.id.left_ifttt:
                setNewProfileValue(iftttLeftProfIcon, R.drawable.profile_ifttt_on, "0F02000000000000", Side.LEFT, getString(R.string.menu_profile_ifttt));
                break;
            case R.id.left_http:
                setNewProfileValue(httpLeftProfIcon, R.drawable.profile_http_on, "0902000000000000", Side.LEFT, getString(R.string.menu_profile_http));
                break;
        }

    }

    /**
     * Shows a one-time hint for each profile kind that has a case here, tapped from either bar,
     * keyed by a PROFILE_ preference that defaults to true. The false value is only put on the
     * shared editor; it is saved when a later apply on that editor runs, for example in
     * syncProfiles or displayBixi. Kinds without a case get no hint.
     */
    private void checkFirstTimeProfileSet(int profile) {

        switch (profile) {
            case R.id.hue_prof_id:
            case R.id.left_hue_prof_id:
                if (prefs.getBoolean("PROFILE_HUE", true)) {
                    Toast.makeText(getActivity(), R.string.configure_hue, Toast.LENGTH_SHORT).show();
                    editor.putBoolean("PROFILE_HUE", false);
                }
                break;
            case R.id.call_prof_id:
            case R.id.left_call_prof_id:
                if (prefs.getBoolean("PROFILE_CALL", true)) {
                    Toast.makeText(getActivity(), R.string.configure_phone, Toast.LENGTH_SHORT).show();
                    editor.putBoolean("PROFILE_CALL", false);
                }

                break;
            case R.id.bose_prof_id:
            case R.id.left_bose_prof_id:
                if (prefs.getBoolean("PROFILE_BOSE", true)) {
                    Toast.makeText(getActivity(), R.string.configure_bose, Toast.LENGTH_SHORT).show();
                    editor.putBoolean("PROFILE_BOSE", false);
                }
                break;
            case R.id.lifx_prof_id:
            case R.id.left_lifx_prof_id:
                if (prefs.getBoolean("PROFILE_LIFX", true)) {
                    Toast.makeText(getActivity(), R.string.configure_lifx, Toast.LENGTH_SHORT).show();
                    editor.putBoolean("PROFILE_LIFX", false);
                }
                break;
            case R.id.go_pro_prof_id:
            case R.id.left_go_pro_prof_id:
                if (prefs.getBoolean("PROFILE_GOPRO", true)) {
                    Toast.makeText(getActivity(), R.string.configure_gopro, Toast.LENGTH_SHORT).show();
                    editor.putBoolean("PROFILE_GOPRO", false);
                }
                break;

            case R.id.hudway_prof_id:
            case R.id.left_hudway_prof_id:
                if (prefs.getBoolean("PROFILE_HUDWAY", true)) {
                    Toast.makeText(getActivity(), R.string.configure_hudway, Toast.LENGTH_SHORT).show();
                    editor.putBoolean("PROFILE_HUDWAY", false);
                }
                break;
        }

    }

    /**
     * Public hook that shows the device icon and the name of the chosen bixi; it does nothing when
     * no bixi is chosen.
     */
    public void retrieveBixiStateUi() {
        // be sure   the bonded bixi is not null
        Log.i(TAG, "retrieveBixiStateUi - Refresh ui from bixistate");
        if (mBondedBixi != null) {
            bixiIcon.setVisibility(View.VISIBLE);
            bixiIconEmpty.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
            scanningBixiImg.setVisibility(View.GONE);
            tvBixiName.setText(mBondedBixi.bixiName);
            tvBixiName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the scanning animation only when no bixi is chosen, so a device already shown is
     * not hidden by a scan.
     */
    private void showScanAnimation() {
        if(mBondedBixi == null) {
            scanButton.setVisibility(View.GONE);
            tvBixiName.setVisibility(View.GONE);
            scanningBixiImg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts a service scan with the given auto flag. It clears the new-device state both in the
     * field and in the arguments, so the next getBundleBixi does not force the empty state again.
     */
    private void scanForBixi(boolean auto) {

        isFromTouchScan = true;
        showScanAnimation();
        BLEServiceCommander.startScan(getActivity(), auto, "ScannerFragment-scanForBix");

        isNew = false;
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_IS_NEW_BIXI, false);
        }
    }

    /**
     * Picker callbacks. Dismissing without a choice falls back to the empty state if no bixi is
     * chosen. Choosing a device closes the picker and starts pairing.
     */
    private BixiSelectorDialog.BixiDeviceSelected mListenerBixiSelectedDialog = new BixiSelectorDialog.BixiDeviceSelected() {
        @Override
        public void onBixiSelectorDismiss() {
            if (mBixiSelectorDialog != null) {
                mBixiSelectorDialog.dismiss();
                mBixiSelectorDialog = null;
            }
            if (mBondedBixi == null) {
                setNoBixiConnected();
            }
        }


        @Override
        public void onBixiDeviceSelected(int position, BixiBean aDevice) {
            if (mBixiSelectorDialog != null) {
                mBixiSelectorDialog.dismiss();
            }
            mBixiSelectorDialog = null;
            launchPairing(aDevice);
        }
    };

    /**
     * Handles scan results from ACTION_BIXI_FOUND. A non-empty list replaces any open picker with
     * a new one, which is shown only when no first-connection dialog is up, no bixi is chosen and
     * the first-run tour is done. A null or empty list shows a toast and the same empty layout as
     * setNoBixiConnected, but mBondedBixi is left unchanged.
     */
    private void onSearchBixiFinished(ArrayList<BixiBean> bixiBeanArrayList) {

        if (bixiBeanArrayList != null && bixiBeanArrayList.size() > 0) {
            for (int index = 0; index < bixiBeanArrayList.size(); index++) {
                Log.i(TAG, " onScanPeriodFinished is already called  " + bixiBeanArrayList.get(index).bixiName + " @=" + bixiBeanArrayList.get(index).bixiAddress);
            }
            Log.i(TAG, " onScanPeriodFinished found !! ");
            if (mBixiSelectorDialog != null) {
                mBixiSelectorDialog.dismiss();
                mBixiSelectorDialog = null;
            }

            // A fresh picker is created every time, even when the checks below keep it hidden.
            mBixiSelectorDialog = new BixiSelectorDialog(getActivity());

            if ((alertDialogSettings == null || !alertDialogSettings.isShowing())
                    && !mBixiSelectorDialog.isShowing()
                    && mBondedBixi == null
                    && !prefs.getBoolean("firstrun", true)) {
                // The picker is made non-cancelable after show, so the user has to choose a device
                // or go through the dialog's own dismiss callback.
                mBixiSelectorDialog.show(bixiBeanArrayList, mListenerBixiSelectedDialog);
                mBixiSelectorDialog.setCancelable(false);
                mBixiSelectorDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_bixi, Toast.LENGTH_SHORT).show();
            scanButton.setVisibility(View.VISIBLE);
            bixiIconEmpty.setVisibility(View.VISIBLE);
            bixiIcon.setVisibility(View.GONE);
            tvBixiName.setVisibility(View.GONE);
            batteryLogo.setVisibility(View.GONE);
            batterySeekBar.setVisibility(View.GONE);
            bixiSettingsBtn.setVisibility(View.GONE);
            scanningBixiImg.setVisibility(View.GONE);
            localisationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Stamps lastConnected with the current time, saves the row and asks the service to connect.
     * If saving fails with a constraint error, the stack trace is printed and pairing still goes
     * ahead.
     */
    private void launchPairing(BixiBean aDevice) {
        aDevice.lastConnected = System.currentTimeMillis();
        try {
            aDevice.save();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        BLEServiceCommander.setConnectTo(aDevice, getActivity(), aDevice.bixiAddress, aDevice.bixiName);

    }


    /**
     * Shows the enable panel and moves the screen to the empty state, which drops the current
     * bixi.
     */
    private void showNoBluetooth() {
        enablingBltLayout.setVisibility(View.VISIBLE);
        enableBtn.setVisibility(View.VISIBLE);
        progressBle.setVisibility(View.GONE);
        mBondedBixi = null;
        setNoBixiConnected();
    }

    /**
     * Shows enableBtn again, since STATE_TURNING_ON hides it while the spinner runs.
     */
    private void hideNoBluetooth() {
        enablingBltLayout.setVisibility(View.GONE);
        enableBtn.setVisibility(View.VISIBLE);
        progressBle.setVisibility(View.GONE);
    }


    private void showSyncLayout() {
        syncLayout.setVisibility(View.VISIBLE);

    }

    private void hideSyncLayout() {
        syncLayout.setVisibility(View.GONE);
    }

    /**
     * Sets every left-bar entry to its off drawable; callers then light the selected or stored
     * entry.
     */
    private void initiateLeftBarIcons() {
        goProLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_gopro_off), null, null);
        hueLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_hue_off), null, null);
        lifxLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_lifx_off), null, null);
        boseLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_bose_off), null, null);
        musicLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_music_off), null, null);
        selfieLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_selfie_off), null, null);
        callLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_phone_off), null, null);
        hudwayLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_hudway_off), null, null);
        driveModeLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_drivemode_off), null, null);
        iftttLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_ifttt_off), null, null);
        httpLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_http_off), null, null);
    }

    /**
     * Right-bar version of initiateLeftBarIcons, called before any right-side entry is lit.
     */
    private void initiateRightBarIcons() {
        goProProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_gopro_off), null, null);
        hueProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_hue_off), null, null);
        lifxProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_lifx_off), null, null);
        boseProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_bose_off), null, null);
        musicProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_music_off), null, null);
        selfieProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_selfie_off), null, null);
        callProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_phone_off), null, null);
        hudwayProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_hudway_off), null, null);
        driveModeProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_drivemode_off), null, null);
        iftttProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_ifttt_off), null, null);
        httpProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.profile_http_off), null, null);
    }

    /**
     * Turns the right bar off, then matches the value's prefix against a fixed table to light the
     * matching right-bar entry and to pick profile1's icon and label. A null value or an unknown
     * prefix keeps the custom icon with an empty label. Prefix 01 sets only profile1, since it has
     * no bar entry. Example: 0201151613141718 starts with 02, which lights the music entry and
     * labels profile1 with the music string.
     */
    private void updateFirstProfile(String firstBixiProfileV) {
        initiateRightBarIcons();
        String value = "";
        // Default used for a null or unmatched value.
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.custom_prof_icon, null);

        // Each branch checks its bar entry for null before drawing on it; profile1Ic is checked
        // separately below.
        if (firstBixiProfileV != null) {
            if (firstBixiProfileV.startsWith("02")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_music_on, null);
                if (musicProfIcon != null) {
                    musicProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_music);
            } else if (firstBixiProfileV.startsWith("07")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_phone_on, null);
                if (callProfIcon != null) {
                    callProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_phone);
            } else if (firstBixiProfileV.startsWith("01")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_browser_on, null);
                value = getString(R.string.menu_profile_browser);
            } else if (firstBixiProfileV.startsWith("05")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_gopro_on, null);
                if (goProProfIcon != null) {
                    goProProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_gopro);
            } else if (firstBixiProfileV.startsWith("0B")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_bose_on, null);
                if (boseProfIcon != null) {
                    boseProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value =  getString(R.string.menu_profile_bose);
            } else if (firstBixiProfileV.startsWith("06")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_hue_on, null);
                if (hueProfIcon != null) {
                    hueProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value =  getString(R.string.menu_profile_hue);
            } else if (firstBixiProfileV.startsWith("0A")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_lifx_on, null);
                if (lifxProfIcon != null) {
                    lifxProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_lifx);
            } else if (firstBixiProfileV.startsWith("08")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_selfie_on, null);
                if (selfieProfIcon != null) {
                    selfieProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_selfie);
            } else if (firstBixiProfileV.startsWith("0E")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_hudway_on, null);
                if (hudwayProfIcon != null) {
                    hudwayProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value =  getString(R.string.menu_profile_hudway);
            } else if (firstBixiProfileV.startsWith("10")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_drivemode_on, null);
                if (driveModeProfIcon != null) {
                    driveModeProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_drivemode);
            } else if (firstBixiProfileV.startsWith("0F")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_ifttt_on, null);
                if (iftttProfIcon != null) {
                    iftttProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_ifttt);
            } else if (firstBixiProfileV.startsWith("09")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_http_on, null);
                if (httpProfIcon != null) {
                    httpProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_http);
            }

        }
        if (profile1Ic != null) {
            profile1Ic.setImageDrawable(d);
            profile1Text.setText(value);
        }

    }

    /**
     * Left-bar counterpart of updateFirstProfile. It uses the same prefix table and writes
     * profile2Ic and profile2Text.
     */
    private void updateSecondProfile(String secondProfileV) {
        initiateLeftBarIcons();
        String value = "";

        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.custom_prof_icon, null);

        if (secondProfileV != null) {
            if (secondProfileV.startsWith("02")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_music_on, null);
                if (musicLeftProfIcon != null) {
                    musicLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_music);
            } else if (secondProfileV.startsWith("07")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_phone_on, null);
                if (callLeftProfIcon != null) {
                    callLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_phone);
            } else if (secondProfileV.startsWith("01")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_browser_on, null);
                value = getString(R.string.menu_profile_browser);
            } else if (secondProfileV.startsWith("05")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_gopro_on, null);
                if (goProLeftProfIcon != null) {
                    goProLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_gopro);
            } else if (secondProfileV.startsWith("0B")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_bose_on, null);
                if (boseLeftProfIcon != null) {
                    boseLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_bose);
            } else if (secondProfileV.startsWith("06")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_hue_on, null);
                if (hueLeftProfIcon != null) {
                    hueLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value =  getString(R.string.menu_profile_hue);
            } else if (secondProfileV.startsWith("0A")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_lifx_on, null);
                if (lifxLeftProfIcon != null) {
                    lifxLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_lifx);
            } else if (secondProfileV.startsWith("08")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_selfie_on, null);
                if (selfieLeftProfIcon != null) {
                    selfieLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_selfie);
            } else if (secondProfileV.startsWith("0E")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_hudway_on, null);
                if (hudwayLeftProfIcon != null) {
                    hudwayLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value =  getString(R.string.menu_profile_hudway);
            } else if (secondProfileV.startsWith("10")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_drivemode_on, null);
                if (driveModeLeftProfIcon != null) {
                    driveModeLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_drivemode);
            } else if (secondProfileV.startsWith("0F")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_ifttt_on, null);
                if (iftttLeftProfIcon != null) {
                    iftttLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_ifttt);
            } else if (secondProfileV.startsWith("09")) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_http_on, null);
                if (httpLeftProfIcon != null) {
                    httpLeftProfIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                value = getString(R.string.menu_profile_http);
            }
        }
        if (profile2Ic != null) {
            profile2Ic.setImageDrawable(d);
            profile2Text.setText(value);
        }
    }


    /**
     * Skips the update if the label has not been looked up yet.
     */
    private void setBixiName(String name) {
        if (tvBixiName != null) {
            tvBixiName.setText(name);
        }
    }

    /**
     * Required by the listener interface; it does nothing.
     */
    @Override
    public void onBackStackChanged() {

    }

    /**
     * Saves the current address under LAST_BIXI_DISPLAYED so that getBundleBixi can restore it
     * when no higher-priority source is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("onSaveInstanceState", outState.toString());
        if (mBondedBixi != null) {
            editor.putString(LAST_BIXI_DISPLAYED, mBondedBixi.bixiAddress);
            editor.apply();
        }
    }

    /**
     * Resets the showcase state and the isOverlayRunning guard so the tour can start again while
     * firstrun is true. Like onSaveInstanceState, it also saves the current address.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("onStop", "onStop");
        MaterialShowcaseView.resetAll(getActivity());
        editor.putBoolean("isOverlayRunning", false).apply();
        if (mBondedBixi != null) {
            editor.putString(LAST_BIXI_DISPLAYED, mBondedBixi.bixiAddress);
            editor.apply();
        }
    }


// Receives BluetoothAdapter state changes and the bixi service broadcasts
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        // Dispatches on the intent action. Device broadcasts carry a bixi under EXTRA_DATA_BIXI,
        // and most branches act only when its address equals mBondedBixi's.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // With the ERROR default, or any state not listed below, nothing changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.i(TAG, "mBluetoothReceiver checking ble enabling : " + state);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showNoBluetooth();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        showNoBluetooth();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        hideNoBluetooth();
                        break;
                    // While Bluetooth turns on, the spinner replaces the enable button until
                    // STATE_ON calls hideNoBluetooth.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        enableBtn.setVisibility(View.GONE);
                        progressBle.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (action.equals("com.belbetra.bixi.ACTION_PROFILE_SET")) {
                // check what the bixi sent us back
                final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");

                Log.d("ACTION_PROFILE_SET", "Bonded: "+mBondedBixi);
                Log.d("ACTION_PROFILE_SET", "Bixi: "+theBixi);
                // A profile-set reply also shows the gesture tutorial while it is not over.
                if (!prefs.getBoolean("TUTORIAL_OVER", false)) {
                    displayGestureTutorial();
                }
                if (theBixi != null) {
                    // For the chosen device, pending strings are copied into the stored row, saved
                    // with update and reset to null; a reply for another address leaves them
                    // pending. With no chosen bixi, the reply's bixi is passed to displayBixi
                    // instead.
                    if (mBondedBixi != null) {
                        if (mBondedBixi.bixiAddress.equals(theBixi.bixiAddress)) {
                            if (tempProfileLeft != null) {
                                mBondedBixi.lastLeftProfile = tempProfileLeft;
                                tempProfileLeft = null;
                            }

                            if (tempProfileRight != null) {
                                mBondedBixi.lastRightProfile = tempProfileRight;
                                tempProfileRight = null;
                            }
                            mBondedBixi.update();
                            Log.d("ACTION_PROFILE_SET", mBondedBixi.toString());
                            displayBixi(mBondedBixi);
                        }
                    } else {
                        displayBixi(theBixi);
                    }
                }

                // The success toast shows even when the reply has no bixi or matches no chosen
                // device.
                Toast.makeText(context, R.string.profile_set, Toast.LENGTH_SHORT).show();
            } else if (action.equals("com.belbetra.bixi.service.ACTION_BIXI_SEARCHING")) {
                showScanAnimation();
            } else if (action.equals("com.belbetra.bixi.ACTION_PROFILE_NOT_SET")) {
                Toast.makeText(context, R.string.cannot_set_profile, Toast.LENGTH_SHORT).show();
            } else if (action.equals("com.belbetra.bixi.ACTION_BROWSE")) {
                // intent sent by the receiver whe the set profile was unsucsessful
                final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                // Copies the reply's browse flag onto the stored row and saves it; the profile
                // buttons check isBrowse before opening a bar.
                if (theBixi != null) {
                    if (mBondedBixi != null) {
                        if (mBondedBixi.bixiAddress.equals(theBixi.bixiAddress)) {
                            mBondedBixi = DBManager.getBixi(theBixi.bixiAddress);
                            mBondedBixi.isBrowse = theBixi.isBrowse;
                            mBondedBixi.update();
                            displayProfiles(mBondedBixi);
                        }
                    }
                }
                // The failure toast shows whether or not a matching bixi was updated.
                Toast.makeText(context, R.string.cannot_set_profile, Toast.LENGTH_SHORT).show();
            } else if (action.equals("com.belbetra.bixi.ACTION_GET_PROFILES") || action.equals("com.belbetra.bixi.get_profil_update")) {
                // Two actions share this branch: both deliver profile values for a bixi.
                Log.i(TAG, "OnReceived profil action update : " + action);

                final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                if (theBixi != null) {
                    if (mBondedBixi != null) {
                        if (mBondedBixi.bixiAddress.equals(theBixi.bixiAddress)) {
                            // The received profiles are set on the refetched row in memory; no
                            // update call is made in this branch.
                            mBondedBixi = DBManager.getBixi(theBixi.bixiAddress);
                            mBondedBixi.lastLeftProfile = theBixi.lastLeftProfile;
                            mBondedBixi.lastRightProfile = theBixi.lastRightProfile;
                            Log.e(TAG, "profil received : left=" + theBixi.lastLeftProfile + " right=" + theBixi.lastRightProfile);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayProfiles(mBondedBixi);
                                }
                            });
                            if (mBondedBixi != null) {
                                // If either side is still null after the update, the user is asked
                                // whether to request the profiles again.
                                if (mBondedBixi.lastLeftProfile == null || mBondedBixi.lastRightProfile == null) {
                                    displayRefreshProfil(mBondedBixi);
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "ACTION_GET_PROFILESthebixie is null");
                }

            } else if (action.equals("com.belbetra.bixi.batterie_update")) {
                // Battery replies for other addresses are ignored once a bixi is chosen.
                final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                if (theBixi != null) {
                    // With no chosen bixi, the level is still drawn from the broadcast's own copy.
                    if (mBondedBixi == null) {

                        displayBattery(theBixi);
                        Log.e("ACTION_BATTERIE_UPDATE", "premier display bixi is null");
                    } else {

                        if (mBondedBixi.bixiAddress.equals(theBixi.bixiAddress)) {
                            mBondedBixi = DBManager.getBixi(theBixi.bixiAddress);
                            // The refetched row receives the new level in memory; the drawing uses
                            // the broadcast's copy, which carries the same level.
                            mBondedBixi.lastBatteryLevel = theBixi.lastBatteryLevel;

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("ACTION_BATTERIE_UPDATE", " display runOnUiThread");
                                    displayBattery(theBixi);
                                }
                            });
                        }
                    }

                } else {
                    Log.e(TAG, "ACTION_BATTERIE_UPDATE : EXTRA_DATA_BIXI is null");
                }
            } else if (action.equals("com.belbetra.bixi.rssi_read")) {
                // Signal readings are applied only to the chosen bixi's row in memory and then
                // drawn.
                final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                if (theBixi != null && mBondedBixi != null) {
                    if (mBondedBixi.bixiAddress.equals(theBixi.bixiAddress)) {
                        mBondedBixi = DBManager.getBixi(theBixi.bixiAddress);
                        mBondedBixi.rssi = theBixi.rssi;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayRSSI(mBondedBixi);
                            }
                        });
                    }
                }

            } else if (action.equals("com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED")) {
                // Any disconnect broadcast empties the screen, without checking which device it
                // came from.
                setNoBixiConnected();
                scanningBixiImg.setVisibility(View.GONE);
                Log.d(TAG, "ACTION_BIXI_DISCONNECTED");
            } else if (action.equals("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED")) {
                // The first-connection check runs before the new-device test, so it also runs
                // during a new-device launch.
                final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");

                if (theBixi != null) {
                    displayDialogForSettings(theBixi);
                    // During a new-device launch, connection events neither change the screen nor
                    // request data.
                    if (!isNew) {
                        //the bonded bixi may be null unless we scan to add a new one
                        if (mBondedBixi == null) {
                            // With no chosen bixi, displayBixi adopts the connected one, so the
                            // requests below go to it.
                            Log.e(TAG, "Nouveau bixi ajouté = " + theBixi.toString());
                            displayBixi(theBixi);
                        }
                        // Profile, battery and signal requests go to the chosen bixi even when the
                        // connected one is a different device.
                        if (mBondedBixi != null) {

                            // request the profile value, battery and rssi of the bonded bixi
                            BLEServiceCommander.requestProfilValue(mBondedBixi, getActivity());
                            BLEServiceCommander.requestBatteryState(mBondedBixi, getActivity());
                            BLEServiceCommander.requestRssiValue(mBondedBixi, getActivity());

                            // The screen is redrawn only when the connected device is the chosen
                            // one.
                            if (theBixi.bixiAddress.equals(mBondedBixi.bixiAddress)) {
                                displayBixi(mBondedBixi);
                            }

                        }
                    }
                }


            } else if (action.equals("com.belbetra.bixi.service.ACTION_BIXI_FOUND")) {

                // The list is kept in pairedBixiList and then passed to onSearchBixiFinished,
                // which handles a null list.
                final ArrayList<BixiBean> listBixisFound = intent.getParcelableArrayListExtra("com.belbetra.bixi.EXTRA_DATA_BIXI_BEAN_LIST");
                pairedBixiList = listBixisFound;
                onSearchBixiFinished(listBixisFound);

            }
        }
    };




    /**
     * Bound by ButterKnife. It falls back to the BACK_FROM_SETTINGS address and starts the
     * tutorial for a result only when a bixi is found, passing it under ARG_CURRENT_BIXI;
     * onActivityResult handles the return.
     */
    @OnClick(R.id.start_tutorial_btn)
    public void startTutorial() {
        if (mBondedBixi == null) {
            String addressFromSettings = prefs.getString(BACK_FROM_SETTINGS, null);
            if (addressFromSettings != null) {
                mBondedBixi = DBManager.getBixi(addressFromSettings);
            }
        }

        if (mBondedBixi != null) {
            Log.d("tutorial_btn", mBondedBixi.toString());

            startActivityForResult(new Intent(getActivity(), StartTutorialActivity.class)
                    .putExtra(ARG_CURRENT_BIXI, mBondedBixi), REQUEST_TUTORIAL);
        }

    }
}

/*
 * Settings screen for one bixi, which arrives as a parcelable argument. On view creation it reads
 * the bean, looks up and wires the views, copies the stored travel and browse flags into the
 * switches, then asks the device through BLEServiceCommander for its firmware version, browse
 * state and travel state. One broadcast receiver is registered in onResume and removed in onPause.
 * It updates the switches, the in-memory bean and the version label from incoming broadcasts. A
 * travel switch change only shows a sync bar, and the command is sent when sync is pressed. Browse
 * switch changes and a confirmed unpair send commands to the device and erase the bixi's local
 * data. The shouldHaveAction flag separates switch changes made by code from changes made by the
 * user.
 */
package com.belbetra.bixi.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.BuildConfig;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.WebViewActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.BixiBean_Table;
import com.belbetra.bixi.notification.NotifManager;
import com.belbetra.bixi.utils.PreferencesHelper;

/**
 * A simple {@link Fragment} subclass.
 */
public class BixiSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public final static String TAG = BixiSettingsFragment.class.getSimpleName();

    /**
     * Key in the default preferences; unlockCode gets null when it is absent.
     */
    private static final String UNLOCK_CODE = "UNLOCK_CODE";

    /**
     * Flipped by each where_btn press. Starting false means the first press starts blinking.
     */
    private boolean isBlinking=false;

    private String unlockCode;

    /**
     * onActivityResult reacts to this code whatever the result code is.
     */
    private static final int REQUEST_UNPAIR=2000;

    /**
     * Set from the host in onAttach and cleared in onDetach; only the OTA click checks it for null
     * before use.
     */
    private OnFragmentSettingsInteractionListener mListener;

    private Switch browserSwitch;
    private Switch travelModeSwitch;
    /**
     * Made visible by any travel switch change and hidden again by the sync or discard button.
     */
    private View syncView;
    private Button btnWhere;
    private TextView firmwareVersionTv;

    /**
     * Read from the arguments in getBundle; stays null when no arguments were set.
     */
    private BixiBean mBondedBixi;

    /**
     * True means the next browse switch callback comes from the user. Code sets it false just
     * before a setChecked that must not open the dialog or send commands, and onCheckedChanged
     * sets it back to true after every browse callback.
     */
    private boolean shouldHaveAction = true;


    public BixiSettingsFragment() { }

    /**
     * Wraps the bixi in the arguments bundle so the fragment can be recreated by the framework
     * with the same device.
     */
    public static BixiSettingsFragment newInstance(BixiBean bixi) {
        BixiSettingsFragment fragment = new BixiSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BixiSettingsActivity.ARG_BIXI, bixi);

        fragment.setArguments(args);
        return fragment;
    }

    private void getBundle(){
        Bundle bundle=getArguments();
        if(bundle!=null){
            mBondedBixi=bundle.getParcelable(BixiSettingsActivity.ARG_BIXI);
        }
    }

    /**
     * Removes three things keyed by the device address: the help-shown preference (set to -1), the
     * database row and its notification. A null bixi does nothing.
     */
    private void eraseLocalBixi(BixiBean bixi){
        if(bixi != null) {
            PreferencesHelper.saveInt(getContext(), "PREF_SHOW_HELP" + bixi.bixiAddress, -1);
            DBManager.deleteWithSqlCondition(BixiBean.class, BixiBean_Table.bixiAddress.eq(bixi.bixiAddress));
            NotifManager.clearNotification(getContext(), bixi.bixiName, bixi.bixiAddress);
        }
    }

    private void setTravelMode(){
        // initActions has already attached the listener, so if this changes the switch,
        // onCheckedChanged runs and shows the sync bar.
        travelModeSwitch.setChecked(mBondedBixi.isTravel);
    }

    // Syncs the switch; shouldHaveAction=false keeps the change listener from acting on it
    private void setBrowse(){
        if(mBondedBixi.isBrowse!=browserSwitch.isChecked()){
            shouldHaveAction =false;
            browserSwitch.setChecked(mBondedBixi.isBrowse);
        }else{
            // setChecked is skipped here, so no callback will reset the flag; it is set true
            // directly so the user's next toggle acts.
            shouldHaveAction =true;
        }
    }

    private void setIntensity(BixiBean bixi){
    }
    private void setSpeed(BixiBean bixi){
    }

    @Override
    public void onResume() {

        super.onResume();

        // All five filters share one receiver instance.
        registerReceiver(new IntentFilter("com.belbetra.bixi.ACTION_GET_F_VERSION"));
        registerReceiver(new IntentFilter("com.belbetra.bixi.ACTION_UNPAIR"));
        registerReceiver(new IntentFilter("com.belbetra.bixi.ACTION_BROWSE"));
        registerReceiver(new IntentFilter("com.belbetra.bixi.ACTION_TRAVEL_STATE"));
        registerReceiver(new IntentFilter("com.belbetra.bixi.ACTION_TOGGLE_BROWSE"));

    }

    // Only this app's own broadcasts reach the receiver where Android can say so (API 33 on)
    private void registerReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // A single unregister removes the receiver from every filter it was registered with.
        getActivity().unregisterReceiver(broadcastReceiver);

    }

    private void getFirmwareVersion(){
        // Only sends the request; the label changes only in the receiver's ACTION_GET_F_VERSION
        // case.
        BLEServiceCommander.getFNum(mBondedBixi, getContext());
    }

    private void getBrowse(){
        BLEServiceCommander.getBrowse(mBondedBixi,getContext());
    }

    private void getSpeed(){
        BLEServiceCommander.getSpeed(mBondedBixi, getContext());
    }

    private void getLedLuminosity(){
        BLEServiceCommander.getLedLuminosity(mBondedBixi, getContext());
    }

    private void getTravelState(){
        BLEServiceCommander.getTravelState(mBondedBixi,getContext());
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without a bixi extra are ignored whatever their action.
            final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");

            if(theBixi!=null){
                final String action = intent.getAction();

                Log.d("BroadcastReceiver", action +"  FOR THE BIXI " + theBixi.toString());
                switch (action) {
                    case "com.belbetra.bixi.ACTION_GET_SPEED":
                        setSpeed(theBixi);
                        break;
                    case "com.belbetra.bixi.ACTION_GET_LED_LUM":
                        setIntensity(theBixi);
                        break;
                    case "com.belbetra.bixi.ACTION_BROWSE":
                        // Follows the same pattern as setBrowse. The switch is moved only when it
                        // disagrees with the device, and the flag keeps that move from sending
                        // commands back.
                        if (theBixi.isBrowse != browserSwitch.isChecked()) {
                            shouldHaveAction = false;
                            browserSwitch.setChecked(theBixi.isBrowse);
                        } else {
                            shouldHaveAction = true;
                        }
                        break;
                    case "com.belbetra.bixi.ACTION_GET_F_VERSION":
                        // The label is visible only in the dev flavor (see initActions), but it is
                        // updated in every flavor.
                        firmwareVersionTv.setText("Current version: " + theBixi.firmwareVersion);
                        break;
                    case "com.belbetra.bixi.ACTION_TRAVEL_STATE":
                        // Updates only the in-memory bean; the switch is not moved. sendCommand
                        // later compares the switch against this value.
                        mBondedBixi.isTravel = theBixi.isTravel;
                        break;
                    // Unpairs the bonded bixi and gives its name and address to the host, which
                    // stores the address and finishes the activity.
                    case "com.belbetra.bixi.ACTION_TOGGLE_BROWSE":
                        if (mBondedBixi != null) {
                            Log.d(TAG, "BroadcastReceiver: ACTION_TOGGLE_BROWSE: bixi: " + mBondedBixi);
                            BLEServiceCommander.unpair(mBondedBixi, getContext());
                            mListener.onUnpairDevice(mBondedBixi.bixiName, mBondedBixi.bixiAddress);
                        } else {
                            Log.d("BroadcastReceiver", "ACTION_TOGGLE_BROWSE: Error Bixi is null");
                        }
                        break;
                    case "com.belbetra.bixi.ACTION_UNPAIR":
                        // Only logged; no state changes for this action.
                        Log.d(TAG, "BroadcastReceiver: ACTION_UNPAIR: bixi:" );
                        break;
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bixi_settings, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unlockCode = PreferencesHelper.defaultPreferences(getContext()).getString(UNLOCK_CODE, null);

        // The bean must be read before the switches are synced, and the views must be found before
        // listeners are attached; the sync below then runs with listeners in place.
        getBundle();
        initView(view);
        initActions(view);

        if(mBondedBixi!=null){
            setTravelMode();
            setBrowse();
        }

        // These three queries run whether or not a bixi was passed.
        getFirmwareVersion();
        getBrowse();
        getTravelState();
    }

    private void initActions(View view) {
        btnWhere.setOnClickListener(this);
        travelModeSwitch.setOnCheckedChangeListener(this);
        browserSwitch.setOnCheckedChangeListener(this);
        view.findViewById(R.id.sync_btn).setOnClickListener(this);
        view.findViewById(R.id.btMakeOTA).setOnClickListener(this);
        view.findViewById(R.id.discard_btn).setOnClickListener(this);
        view.findViewById(R.id.unpair_button).setOnClickListener(this);

        // OTA button, its header and the firmware label are shown only in the dev flavor and
        // hidden otherwise.
        if(BuildConfig.FLAVOR.equals("dev")){
            view.findViewById(R.id.btMakeOTA).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ota_header_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.current_version_tv).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.btMakeOTA).setVisibility(View.GONE);
            view.findViewById(R.id.ota_header_tv).setVisibility(View.GONE);
            view.findViewById(R.id.current_version_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Must run before initActions, which attaches listeners to the fields set here.
     */
    private void initView(View view) {
        btnWhere= (Button) view.findViewById(R.id.where_btn);
        syncView=view.findViewById(R.id.sync_layout);
        browserSwitch= (Switch) view.findViewById(R.id.browser_switch);
        travelModeSwitch= (Switch) view.findViewById(R.id.travelmode_switch);
        firmwareVersionTv = (TextView) view.findViewById(R.id.current_version_tv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_UNPAIR){

            // Any result for REQUEST_UNPAIR leads the host to record the address and finish.
            mListener.onUnpairDevice(mBondedBixi.bixiName,mBondedBixi.bixiAddress);
        }
    }

    /**
     * Sends a toggle only when the switch disagrees with the bean. For example, with isTravel
     * false and the switch on, a toggle goes out; with both true nothing is sent. The logged flag
     * is the bean's value before the toggle, because the bean is updated only by
     * ACTION_TRAVEL_STATE.
     */
    private void sendCommand(){
        if(mBondedBixi.isTravel!=travelModeSwitch.isChecked()){
            BLEServiceCommander.toggleTravel(mBondedBixi, getContext());

            Log.d("isTravel", ""+mBondedBixi.isTravel);
        }
    }

    /**
     * Persists the new name through update() and then retitles the host's action bar.
     */
    private void updateBixiName(String newName){
        mBondedBixi.bixiName=newName;
        mBondedBixi.update();
        mListener.onFragmentUpdateAB(newName);
    }

    /**
     * Stores the speed on the bean and persists it with update().
     */
    private void updateBixiSpeed(int newSpeed){
        mBondedBixi.speed=newSpeed;
        mBondedBixi.update();
    }

    /**
     * Stores the intensity on the bean and persists it with update().
     */
    private void updateBixiIntensity(int newIntensity){
        mBondedBixi.intensity =newIntensity;
        mBondedBixi.update();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentSettingsInteractionListener) {
            mListener = (OnFragmentSettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentSettingsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unpair_button:
                if(mBondedBixi != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Unpair this Bixi ?")
                            .setMessage(R.string.remove_bixi_info)
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unpairs on the device and erases local data, but does not
                                    // notify the host, so the screen stays open.
                                    BLEServiceCommander.unpair(mBondedBixi, getContext());
                                    eraseLocalBixi(mBondedBixi);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                            .create();

                    builder.show();
                }
                break;
            case R.id.btMakeOTA:
                if(mBondedBixi==null){
                    Log.e(TAG, "Can't make OTA, no bixi paired");
                    break;
                }
                if(mListener!=null){
                    mListener.onOTALaunch(mBondedBixi);
                }
                break;
            case R.id.where_btn:
                if(mBondedBixi!=null) {
                    // First press: isBlinking becomes true, the button reads stop_blink and
                    // blinkArrow(true) is sent; the next press reverses all three.
                    isBlinking = !isBlinking;
                    if (isBlinking) {
                        btnWhere.setText(R.string.stop_blink);
                    } else {
                        btnWhere.setText(R.string.start_blink);
                    }
                    BLEServiceCommander.blinkArrow(isBlinking, mBondedBixi, getContext());
                }
                break;
            case R.id.sync_btn:
                syncView.setVisibility(View.GONE);
                // The bar is hidden first; sendCommand then sends a toggle only if the switch
                // still differs from the bean.
                sendCommand();
                break;
            case R.id.discard_btn:
                // Discard hides the bar but leaves the switch where the user put it, so a later
                // sync still compares that position.
                syncView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()){
            case R.id.travelmode_switch:
                // Travel changes are not sent here; they wait for the sync button.
                syncView.setVisibility(View.VISIBLE);


                break;
            case R.id.browser_switch:


                if(shouldHaveAction){
                    // Turning browse on needs confirmation in a dialog; turning it off sends the
                    // command and erases local data at once.
                    if(isChecked){
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_browse, null);
                        dialogBuilder.setView(dialogView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Confirming sends browse on and then removes the bixi's
                                        // local records, the same as turning browse off.
                                        BLEServiceCommander.toggleBrowse(true, mBondedBixi, getContext());

                                        eraseLocalBixi(mBondedBixi);

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        shouldHaveAction=false;
                                        browserSwitch.setChecked(!isChecked);
                                    }
                                })
                                .setNeutralButton("Video Tutorial", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        shouldHaveAction=false;
                                        // Reverts the switch in the same way, then opens the
                                        // device-setup page in WebViewActivity with a localized
                                        // title.
                                        browserSwitch.setChecked(!isChecked);
                                        Intent intent = new Intent(BixiSettingsFragment.this.getActivity(), WebViewActivity.class);
                                        intent.putExtra("ARG_URL", "http://vendor.example/device-setup");
                                        intent.putExtra("ARG_AB", getString(R.string.device_setup));
                                        BixiSettingsFragment.this.startActivity(intent);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // Back or an outside tap closes the dialog without a
                                        // button, so the switch is reverted here as well.
                                        dialogInterface.dismiss();
                                        shouldHaveAction=false;
                                        browserSwitch.setChecked(!isChecked);
                                    }
                                })
                                .create();

                        dialogBuilder.show();
                    }else{
                        BLEServiceCommander.toggleBrowse(false, mBondedBixi, getContext());

                        eraseLocalBixi(mBondedBixi);
                    }
                }

                // Runs after every browse callback, including the one that only opened the dialog,
                // so the flag is true again when the user next interacts.
                shouldHaveAction =true;
                break;
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces this, and the fragment calls it for
     * title updates, unpairing and OTA launch.
     */
    public interface OnFragmentSettingsInteractionListener {

        void onFragmentUpdateAB(String name);
        void onUnpairDevice(String device_name, String device_address);
        void onOTALaunch(BixiBean bixi);
        void onDebugLaunch(BixiBean bixi);
    }

}

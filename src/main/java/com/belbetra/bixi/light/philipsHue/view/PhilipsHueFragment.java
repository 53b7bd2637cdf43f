/*
 * Finds Philips Hue bridges on the local network, connects to one and stores the bulbs the user
 * picks. When the view is created, initPhHue builds the Hue SDK instance and registers a
 * MyPHSDKListener that reports SDK events back through onFinish and onListFound. It then either
 * reconnects to the bridge address kept in HueSharedPreferences or opens a search dialog. onFinish
 * switches between the access-point list (mBulbListView) and the light grid and tells
 * mLightListener whether a bridge is connected. initPhHue must run before the other handlers,
 * because they use phHueSDK, adapter and prefs.
 */
package com.belbetra.bixi.light.philipsHue.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.activity.LightSettingsActivity;
import com.belbetra.bixi.light.fragment.LightFragment;
import com.belbetra.bixi.light.philipsHue.AccessPointListAdapter;
import com.belbetra.bixi.light.philipsHue.HueSharedPreferences;
import com.belbetra.bixi.light.philipsHue.MyPHSDKListener;
import com.belbetra.bixi.light.philipsHue.PHWizardAlertDialog;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.utils.ViewUtils;
import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.exception.PHHueInvalidAPIException;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhilipsHueFragment extends LightFragment implements AdapterView.OnItemClickListener, MyPHSDKListener.PHSDKCallback {

    public static final String TAG = PhilipsHueFragment.class.getSimpleName();

    private HueSharedPreferences prefs;

    /**
     * Search dialog opened by doBridgeSearch; it stays null until the first search. The found,
     * connected and error cases in onFinish dismiss it.
     */
    private AlertDialog dialog;
    private PHHueSDK phHueSDK;
    private MyPHSDKListener listener;
    private AccessPointListAdapter adapter;

    /**
     * Cleared after the first push-link prompt and never set back to true in this class, so the
     * link-button progress dialog appears at most once per fragment instance.
     */
    private boolean isPushRequired = true;
    /**
     * True while the next "no bridge found" report may still show its error dialog.
     */
    private boolean isErrorNoBridgeFound = true;


    /**
     * Marks the tapped row in the adapter, then connects to it; the cast means every adapter item
     * must be a PHAccessPoint.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        adapter.update(position);
        connectBridge((PHAccessPoint) adapter.getItem(position));
    }

    /**
     * Keeps at most one bridge connected: if the selected bridge's cached configuration has an IP,
     * its heartbeat is stopped and it is disconnected before the new connect. A null access point
     * does nothing. The outcome arrives later through onFinish, not as a return value.
     */
    public void connectBridge(PHAccessPoint accessPoint){
        if (accessPoint != null) {
            accessPoint.setUsername("BridgeSearcher");
            PHBridge connectedBridge = phHueSDK.getSelectedBridge();
            if (connectedBridge != null) {
                String connectedIP = connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
                if (connectedIP != null) {   // We are already connected here:-
                    phHueSDK.disableHeartbeat(connectedBridge);
                    phHueSDK.disconnect(connectedBridge);
                }
            }
            phHueSDK.connect(accessPoint);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PhilipsHueFragment.
     */
    public static PhilipsHueFragment newInstance() {
        PhilipsHueFragment fragment = new PhilipsHueFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(LightType.HUE);
        initState();
        // Passing false marks this as the automatic start-up path rather than a user request.
        initPhHue(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops SDK events from reaching onFinish, which changes views, once those views are gone.
        phHueSDK.getNotificationManager().unregisterSDKListener(listener);
    }

    /**
     * Shows the search dialog, then starts the bridge search. Results arrive through onFinish as
     * ON_ACCESS_POINT_FOUND or ON_ERROR_BRIDGE_NOT_FOUND. The cancel button only closes the dialog
     * and leaves the search running.
     */
    public void doBridgeSearch() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_hue, null);
        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.show();
        dialog.findViewById(R.id.cancel_hue_dialog).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Service 1 is the bridge search manager
        PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
        // Start the UPNP Searching of local bridges
        sm.search(true, true);
    }


    /**
     * isClick separates a user request (true) from start-up (false). With a stored IP and no live
     * connection it connects and reports isClick as the connected state. If already connected, a
     * user request disconnects and reports false, so repeated requests toggle the connection. At
     * start-up the grid is shown and true is reported.
     */
    public void initPhHue(boolean isClick) {
        // Re-arms the single "no bridge found" dialog for this new attempt.
        isErrorNoBridgeFound = true;
        //Create the Hue SDK instance
        phHueSDK = PHHueSDK.create();
        phHueSDK.setAppName("BixiBleApp");
        phHueSDK.setDeviceName(android.os.Build.MODEL);

        //Create a listener, in place of the one an earlier call registered
        phHueSDK.getNotificationManager().unregisterSDKListener(listener);
        listener = new MyPHSDKListener(getActivity(), phHueSDK, this);

        //Set the PHSDKListener
        phHueSDK.getNotificationManager().registerSDKListener(listener);

        // The adapter is rebuilt on each call from the access points the SDK already knows, and
        // clicks from the list go to this fragment.
        adapter = new AccessPointListAdapter(getActivity(), phHueSDK.getAccessPointsFound());
        mBulbListView.setOnItemClickListener(this);
        mBulbListView.setAdapter(adapter);

        // Try to automatically connect to the last known bridge.
        prefs = HueSharedPreferences.getInstance(getActivity().getApplicationContext());

        // The username is stored together with the IP and is reused unchanged for the reconnect.
        String lastUsername = prefs.getUsername();
        String lastIpAddress = prefs.getLastConnectedIPAddress();

        Log.i(TAG, "lastIpAddress : " + lastIpAddress);

        // Reconnect to the stored bridge if there is one, otherwise search for bridges
        if (lastIpAddress != null && !lastIpAddress.equals("")) {
            PHAccessPoint lastAccessPoint = new PHAccessPoint();
            lastAccessPoint.setIpAddress(lastIpAddress);
            lastAccessPoint.setUsername(lastUsername);

            if (phHueSDK != null) {
                if (!phHueSDK.isAccessPointConnected(lastAccessPoint)) {
                    // This progress dialog is closed by the ON_BRIDGE_CONNECTED or
                    // ON_ERROR_BRIDGE_NOT_RESPONDING case in onFinish.
                    PHWizardAlertDialog.getInstance().showProgressDialog(R.string.connecting, getActivity());
                    phHueSDK.connect(lastAccessPoint);
                    Log.d("PHSDK", "connect");
                    // On the user path reported as soon as the connect is requested; at start-up
                    // it stays disconnected until code 2000 reports that the bridge answered.
                    mLightListener.onLightConnected(isClick);
                }else{
                    if(isClick){
                        PHBridge connectedBridge = phHueSDK.getSelectedBridge();
                        if (connectedBridge != null) {
                            String connectedIP = connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
                            if (connectedIP != null) {   // We are already connected here:-
                                phHueSDK.disableHeartbeat(connectedBridge);
                                phHueSDK.disconnect(connectedBridge);
                            }
                        }
                        mLightListener.onLightConnected(false);
                    } else {
                        // The bridge is already live at start-up, so the grid is shown directly
                        // because no connect event will come to switch the views.
                        mBulbListView.setVisibility(View.GONE);
                        gridview.setVisibility(View.VISIBLE);
                        mLightListener.onLightConnected(true);
                    }
                }
            }
        } else {
            //Start the UPnP Searching of local bridges.
            doBridgeSearch();
        }

    }

    /**
     * Saves the chosen bulb as a Light, then shows it and records it as current if none is set
     * yet. Its position is the count of Hue lights already stored, so it goes last in that order:
     * with 3 saved it gets 3, and with none or a null list it gets 0.
     */
    public void onBulbSelected(PHLight bulb) {
        Light hueLight = new Light(bulb);
        try {
            List<?> list = DBManager.getListCondition(Light.class, Light_Table.isHue.eq(true));
            if (list != null) {
                if (list.size() == 0) {
                    hueLight.position = 0;
                } else {
                    hueLight.position = list.size();
                }
            } else {
                hueLight.position = 0;
            }
            // Saving comes first: if the database rejects the light with a constraint error, it is
            // neither added to the visible list nor written to preferences.
            hueLight.save();

            // Inserted at the top of the on-screen list, even though its stored position places it
            // last.
            mBulbList.add(0, hueLight);
            mBulbAdapter.notifyDataSetChanged();

            addLightToSharedPref(hueLight);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.error_bulb_already_add, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only the first light saved becomes the current one; later lights never overwrite an existing
     * value.
     */
    private void addLightToSharedPref(Light light) {
        // A private preference file holds the current light's uniqLongId under HUE_LIGHT_CURRENT.
        SharedPreferences sharedPref = getActivity().getApplicationContext().

                getSharedPreferences("HUE_LIGHT", Context.MODE_PRIVATE);

        // Check if is a first light to set it as the current light
        if (sharedPref.getString("HUE_LIGHT_CURRENT", null) == null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("HUE_LIGHT_CURRENT", light.uniqLongId);
            editor.apply();
        }
    }

    @Override
    public void onFinish(int which, String errorMessage) {
        // Handles one SDK event code per case; any code not listed is ignored.
        switch (which) {
            case MyPHSDKListener.ON_ACCESS_POINT_FOUND: // access point found
                // Reloads the list from the SDK's current access points and shows it so the user
                // can pick a bridge.
                adapter.updateData(phHueSDK.getAccessPointsFound());
                ViewUtils.changeViewVisibility(mBulbListView, -1, View.VISIBLE);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.d("onFinish", "ON_ACCESS_POINT_FOUND");
                break;

            case MyPHSDKListener.ON_BRIDGE_CONNECTED: // bridge connected
                PHWizardAlertDialog.getInstance().closeProgressDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Once connected, the grid replaces the access-point list.
                ViewUtils.changeViewVisibility(gridview, -1, View.VISIBLE);
                ViewUtils.changeViewVisibility(mBulbListView, -1, View.GONE);
                if (mLightListener != null) {
                    mLightListener.onLightConnected(true);
                }
                Log.d("onFinish", "ON_BRIDGE_CONNECTED");
                break;

            // Only logged; the push-link case below is what prompts the user.
            case MyPHSDKListener.ON_AUTH_REQUIRED: // authentication required
                Log.d("onFinish", "ON_AUTH_REQUIRED");
                break;

            case MyPHSDKListener.ON_CONNECTION_LOST: // connection lost
                // On a lost connection the list is hidden and listeners are told the bridge is
                // disconnected; the grid visibility is left unchanged.
                ViewUtils.changeViewVisibility(mBulbListView, -1, View.GONE);
                if (mLightListener != null) {
                    mLightListener.onLightConnected(false);
                }
                Log.d("onFinish", "ON_CONNECTION_LOST");
                break;

            case MyPHSDKListener.ON_ERROR_PARSING:
                ViewUtils.changeViewVisibility(mBulbListView, -1, View.GONE);
                break;

            case MyPHSDKListener.ON_ERROR_BRIDGE_NOT_RESPONDING: // error: forget the last bridge
                PHWizardAlertDialog.getInstance().closeProgressDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Shows the SDK's message for the bridge that did not answer.
                PHWizardAlertDialog.showErrorDialog(getActivity(), errorMessage, R.string.btn_ok);
                ViewUtils.changeViewVisibility(mBulbListView, -1, View.GONE);
                // Forgetting the IP makes the next initPhHue search instead of retrying this
                // bridge.
                prefs.setLastConnectedIPAddress(null);
                break;

            case MyPHSDKListener.ON_ERROR_BRIDGE_NOT_FOUND: // no bridge found, reported only once
                // Only initPhHue resets this flag, so repeated no-bridge reports during one
                // attempt show a single dialog.
                if (isErrorNoBridgeFound) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    PHWizardAlertDialog.showErrorDialog(getActivity(), errorMessage, R.string.btn_ok);
                    ViewUtils.changeViewVisibility(mBulbListView, -1, View.GONE);
                    isErrorNoBridgeFound = false;
                }
                break;

            case MyPHSDKListener.ON_ERROR_PUSHLINK_BUTTON_NOT_PRESSED: // push link required
                if (isPushRequired) {
                    isPushRequired = false;
                    // Asks the user to press the bridge's link button; this progress dialog stays
                    // until another case closes it.
                    PHWizardAlertDialog.getInstance().showProgressDialog(R.string.error_link_button_bridge, getActivity());
                }
                break;

            // The resumed case only restores the connected state and makes no view changes.
            case MyPHSDKListener.ON_CONNECTION_RESUMED: // connection resumed
                if (mLightListener != null) {
                    mLightListener.onLightConnected(true);
                }
                Log.d("onFinish", "ON_CONNECTION_RESUMED");
                break;

            default:
                break;
        }
    }

    /**
     * Connects automatically to the first access point reported; a null or empty list does
     * nothing.
     */
    @Override
    public void onListFound(List<PHAccessPoint> accessPoint) {
        if (accessPoint != null && accessPoint.size() > 0) {
            connectBridge(accessPoint.get(0));
        }
    }

    /**
     * Asks the selected bridge to search for new lights by serial. Every callback only logs, and
     * nothing happens when no bridge is selected.
     */
    private void searchLightManually(String serial) {
        List<String> serials = new ArrayList<>();
        serials.add("6F7DC3");
        PHBridge bridge = phHueSDK.getSelectedBridge();
        if (bridge != null) {
            try {
                bridge.findNewLightsWithSerials(serials, new PHLightListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("Hue", "onSuccess");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("Hue", "onError");
                    }

                    @Override
                    public void onStateUpdate(Map<String, String> map, List<PHHueError> list) {
                        Log.e("Hue", "onStateUpdate");
                    }

                    @Override
                    public void onReceivingLightDetails(PHLight phLight) {
                        Log.e("Hue", "onReceivingLightDetails");
                    }

                    @Override
                    public void onReceivingLights(List<PHBridgeResource> list) {
                        Log.e("Hue", "onReceivingLights");
                        if (list != null) {
                            Log.e("Hue", "size: " + list.size());
                        }
                        for (PHBridgeResource light : list) {
                            Log.d("Name: ", light.getName());
                            Log.d("Identifier: ", light.getIdentifier());
                        }
                    }

                    @Override
                    public void onSearchComplete() {
                        Log.e("Hue", "onSearchComplete");
                    }
                });
            } catch (PHHueInvalidAPIException e) {
            }
        }
    }

    /**
     * Settings opens LightSettingsActivity with IS_HUE set, but only when at least one bulb
     * exists; the item still counts as handled when it is empty. Refresh starts a new search
     * without rebuilding the SDK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_settings:
                if (mBulbList != null && mBulbList.size() > 0) {
                    Intent intent = new Intent(getActivity(), LightSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_HUE", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                result = true;
                break;

            case R.id.action_refresh:
                Log.d("onOptionsItemSelected", "menu_refresh");
                doBridgeSearch();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

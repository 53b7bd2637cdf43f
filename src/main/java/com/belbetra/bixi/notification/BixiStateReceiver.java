/*
 * Keeps the stored connected state and the per-bixi notifications in step with system Bluetooth
 * broadcasts and with the bixi service's connect and disconnect broadcasts. A link-level connect
 * of a known bixi that the database marks as disconnected triggers a reconnect through
 * BLEServiceCommander. A link-level or service disconnect marks the bixi disconnected and clears
 * its notification, and a service connect shows the notification. Bluetooth turning off clears
 * every notification. Link-level events pass through isBixiDevice, which also records newly
 * recognised bixi addresses in UserAppPreferences.
 */
package com.belbetra.bixi.notification;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.BixiUtils;
import com.belbetra.bixi.utils.UserAppPreferences;

/**
 * BroadcastReceiver to get any intents from the bluetooth module
 *
 */
public class BixiStateReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = BixiStateReceiver.class.getSimpleName();
    /**
     * Set at the start of every onReceive so that isBixiDevice and the NotifManager calls use the
     * context of the broadcast being handled.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        Log.d(LOG_TAG, "BixiStateReceiver action=" + action);

        // switch for the action which has been send with the intent
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                if (intent.getExtras().containsKey(BluetoothDevice.EXTRA_DEVICE)) {
                    BluetoothDevice dev = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);

                    // isBixiDevice may write to UserAppPreferences as a side effect, so this check
                    // also registers newly seen bixis.
                    if (isBixiDevice(dev)) {
                        BixiBean bixi = DBManager.getBixi(dev.getAddress());
                        if (bixi != null) {
                            // Only a bixi that the database knows and marks as not connected gets
                            // a reconnect request; unknown addresses and already connected bixis
                            // are left alone.
                            if (!bixi.isConnected) {
                                Log.d(LOG_TAG, "Trying to force connect from notif");
                                // force reconnect if not connected but it could be a strange behavior
                                // since the BLE service is suppose to this job.
                                BLEServiceCommander.setConnectTo(bixi, mContext, dev.getAddress(), dev.getName());
                            }
                        }
                    } else {
                        Log.d(LOG_TAG, "It's not a bixi module");
                    }
                } else {
                    Log.d(LOG_TAG, "ACTION_ACL_CONNECTED There is not associated EXTRA_DEVICE");
                }
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                if (intent.getExtras().containsKey(BluetoothDevice.EXTRA_DEVICE)) {
                    BluetoothDevice dev = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(LOG_TAG, "bixi module ACTION_ACL_DISCONNECTED dev=" + dev.getName());

                    if (isBixiDevice(dev)) {
                        // Marks the bixi disconnected and removes its notification;
                        // clearNotification cancels one only if an id was saved for this address.
                        DBManager.setConnectedState(dev.getAddress(), false);

                        NotifManager.clearNotification(mContext, dev.getName(), dev.getAddress());
                    } else {
                        Log.d(LOG_TAG, "It's not a bixi module");
                    }
                } else {
                    Log.d(LOG_TAG, "ACTION_ACL_DISCONNECTED There is not associated EXTRA_DEVICE");
                }
                break;

            case "com.belbetra.bixi.service.ACTION_BIXI_CONNECTED":
                BixiBean bixiConnected = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");

                // The notification is shown only from the service's broadcast, not on the
                // link-level connect above, and a missing bean extra shows nothing.
                if (bixiConnected != null) {
                    NotifManager.showNotification(mContext, bixiConnected.bixiName, bixiConnected.bixiAddress);
                }
                break;

            case "com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED":
                // Same handling as ACTION_ACL_DISCONNECTED, for the service's own broadcast, which
                // carries the bixi bean.
                BixiBean bixiDisconnected = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                if (bixiDisconnected != null) {
                    Log.d(LOG_TAG, "bixi module ACTION_BIXI_DISCONNECTED dev=" + bixiDisconnected.bixiName);

                    DBManager.setConnectedState(bixiDisconnected.bixiAddress, false);
                    NotifManager.clearNotification(mContext, bixiDisconnected.bixiName, bixiDisconnected.bixiAddress);
                } else {
                    Log.d(LOG_TAG, "ACTION_BIXI_DISCONNECTED There is not associated EXTRA_DATA_BIXI");
                }
                break;

            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The -1 default means a missing state extra never matches STATE_OFF; turning-on
                // and intermediate states leave the notifications untouched.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Log.d(LOG_TAG, "Bluetooth is desactivate, so, clear all notification...");
                    NotifManager.clearAllNotification(mContext);
                }
                break;

            default:
                Log.d(LOG_TAG, "bixi module unknow action = " + action);
                break;
        }
    }

    /**
     * Decides whether a device counts as a bixi. A device that BixiUtils.isABixi accepts is stored
     * with storeBixiInfo and accepted; otherwise the answer comes from isABixiFriend for its
     * address. The name, address and type read first are used only for the log line.
     */
    private boolean isBixiDevice(BluetoothDevice aDevice) {
        String name = aDevice.getName();
        String address = aDevice.getAddress();
        int type = aDevice.getType();

        Log.d(LOG_TAG, "isBixiDevice : name=" + name + " address=" + address + " type=" + type);
        boolean ret = false;
        if (BixiUtils.isABixi(aDevice)) {
            // It's a bixi, then add this bixi to our list of known bixi
            UserAppPreferences.storeBixiInfo(mContext, aDevice.getAddress());
            ret = true;
        } else {
            // Maybe it's a bixi already known
            ret = UserAppPreferences.isABixiFriend(mContext, aDevice.getAddress());
        }
        return ret;
    }
}

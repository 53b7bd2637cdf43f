/*
 * Packs device events into Intents and sends them as global broadcasts through the context given
 * to the constructor, with one action constant per event. Methods that attach a BixiBean first
 * pass it through refreshBixi, which swaps in the DBManager record for the same address when one
 * exists. Gesture broadcasts carry only the value string. Receivers read the results through the
 * extra key constants.
 */
package com.belbetra.bixi.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.ConvertionUtils;

import java.util.ArrayList;
import java.util.Map;

public class BixiBroadcastEmetter {

    private static final String TAG = BixiBroadcastEmetter.class.getSimpleName();
    
    /**
     * Holds a string in every method here: toast text, a gesture value, formatted characteristic
     * bytes, or a float turned into text.
     */
    public final static String EXTRA_DATA = "com.belbetra.bixi.EXTRA_DATA";
    public final static String EXTRA_VALUE_STRING = "com.belbetra.bixi.EXTRA_VALUE_STRING";
    public final static String EXTRA_VALUE_DEBUG = "com.belbetra.bixi.EXTRA_VALUE_DEBUG";
    public final static String EXTRA_DATA_BIXI = "com.belbetra.bixi.EXTRA_DATA_BIXI";

    public final static String EXTRA_DATA_BIXI_BEAN_LIST = "com.belbetra.bixi.EXTRA_DATA_BIXI_BEAN_LIST";
    public final static String EXTRA_DATA_BIXI_NAME = "com.belbetra.bixi.EXTRA_DATA_BIXI_NAME";
    public final static String EXTRA_DATA_GESTURE = "com.belbetra.bixi.EXTRA_DATA_GESTURE";
    public final static String ACTION_TOAST = "com.belbetra.bixi.ACTION_TOAST";
    public final static String ACTION_GEST_HUE = "com.belbetra.bixi.ACTION_GEST_HUE";
    public final static String ACTION_BATTERIE_UPDATE = "com.belbetra.bixi.batterie_update";
    public final static String ACTION_GEST_GOPRO = "com.belbetra.bixi.ACTION_GEST_GOPRO";
    public final static String ACTION_GESTURE_BRUT = "com.belbetra.bixi.ACTION_GESTURE_BRUT";
    public final static String ACTION_RSSI_READ = "com.belbetra.bixi.rssi_read";
    public final static String ACTION_GET_PROFIL_UPDATE = "com.belbetra.bixi.get_profil_update";

    public final static String INTERCEPT_TUTORIAL_GESTURES = "com.belbetra.bixi.tutorial";
    public final static String ACTION_BIXI_FOUND = "com.belbetra.bixi.service.ACTION_BIXI_FOUND";
    public final static String ACTION_BIXI_CONNECTED = "com.belbetra.bixi.service.ACTION_BIXI_CONNECTED";
    public final static String ACTION_BIXI_DISCONNECTED = "com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED";
    public final static String ACTION_BIXI_SEARCHING = "com.belbetra.bixi.service.ACTION_BIXI_SEARCHING";
    public final static String ACTION_BIXI_ERROR = "com.belbetra.bixi.service.ACTION_BIXI_ERROR";
    public final static String ACTION_READY_TO_GESTURE = "com.belbetra.bixi.service.READY_TO_UPDATE";

    private Context mContext;

    public BixiBroadcastEmetter(Context aContext){
        this.mContext=aContext;
    }

    public Context getContext() {
        return mContext;
    }

    public void broadcastUpdateRSSI(BixiBean aBixi) {

         if (DebugBLE.DEBUG_RSSI){ Log.d(TAG, "broadcastUpdateRSSI"); }
        // The intent itself carries no RSSI value; receivers read it from the refreshed bean in
        // EXTRA_DATA_BIXI.
        broadcastUpdate(aBixi,ACTION_RSSI_READ);
    }

    public void broadcastUpdateBatterie(BixiBean aBixi, float value) {

        if (DebugBLE.DEBUG_BATTERIE){ Log.d(TAG, "broadcastUpdateBatterie value=" + value); }
        // The level goes into EXTRA_DATA as text, so 87.5f arrives as "87.5", next to the
        // refreshed bean.
        broadcastUpdate(aBixi, ACTION_BATTERIE_UPDATE, value);
    }

    /**
     * Builds one bean per device from its name, address and the RSSI keyed by its address. A null
     * device list still broadcasts an empty list. rssi is read for every device, so it must be
     * non-null whenever the list has any.
     */
    public void broadcastBixiFound(ArrayList<BluetoothDevice> listDevice, Map<String, Integer> rssi) {

        ArrayList<BixiBean> bixiBeanList = new ArrayList<>();

        if (listDevice != null) {
            for (BluetoothDevice bd : listDevice) {
                BixiBean bixi = new BixiBean();
                bixi.bixiName = bd.getName();
                bixi.bixiAddress = bd.getAddress();
                bixi.rssi = rssi.get(bd.getAddress());
                bixiBeanList.add(bixi);
            }
        }

        final Intent intent = new Intent(ACTION_BIXI_FOUND);
        // This extra requires BixiBean to be Parcelable.
        intent.putParcelableArrayListExtra(EXTRA_DATA_BIXI_BEAN_LIST, bixiBeanList);
        mContext.sendBroadcast(intent);

    }

    /**
     * Sends ACTION_BIXI_CONNECTED with the refreshed bean and the given name; come_from appears
     * only in the log.
     */
    public void broadcastBixiReadyToGesture(BixiBean aBixi, String name, String come_from) {
        Log.e(TAG, "broadcastBixiReadyToGesture "+name+" from : "+come_from);
        final Intent intent = new Intent(ACTION_BIXI_CONNECTED);
        intent.putExtra(EXTRA_DATA_BIXI, refreshBixi(aBixi));
        intent.putExtra(EXTRA_DATA_BIXI_NAME,name);

        mContext.sendBroadcast(intent);
    }



    public void broadcastBixiDisconnected(BixiBean aBixi){
        broadcastUpdate(aBixi,ACTION_BIXI_DISCONNECTED);

    }

    public void broadcastSearching(){

        final Intent intent = new Intent(ACTION_BIXI_SEARCHING);
        mContext.sendBroadcast(intent);

    }


    public void broadcastToast(String toastMessage) {

        Log.d(TAG, "broadcastToast value=" + toastMessage);
        Intent intent = new Intent (ACTION_TOAST);
        intent.putExtra(EXTRA_DATA, toastMessage);
        mContext.sendBroadcast(intent);
    }

    public void broadcastError(BixiBean aBixi){
        broadcastUpdate(aBixi,ACTION_BIXI_ERROR);

    }

    /**
     * Sends the action with the refreshed bean alone. The RSSI, disconnect and error events all go
     * through here.
     */
    public void broadcastUpdate(BixiBean aBixi, final String action) {

        Log.d(TAG, "broadcastUpdate action=" + action);
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA_BIXI, refreshBixi(aBixi));
        mContext.sendBroadcast(intent);
    }

    public void broadcastTutorial(BixiBean aBixi, final String action, String gesture) {

        Log.d(TAG, "broadcastUpdate action for tutorial=" + action);
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA_BIXI,refreshBixi(aBixi));
        // The gesture string goes under EXTRA_DATA_GESTURE, not EXTRA_DATA, and the caller chooses
        // the action.
        intent.putExtra(EXTRA_DATA_GESTURE, gesture);
        mContext.sendBroadcast(intent);
    }

    public void broadcastGestureGoPro(BixiBean aBixi, String value) {

        Log.d(TAG, "broadcastGestureGOPRO value=" + value);
        final Intent intent = new Intent(ACTION_GEST_GOPRO);
        intent.putExtra(EXTRA_DATA, value);
        mContext.sendBroadcast(intent);
    }

    public void broadcastGestureHue(BixiBean aBixi, String value) {

        Log.d(TAG, "broadcastGestureHue value=" + value);
        final Intent intent = new Intent(ACTION_GEST_HUE);
        intent.putExtra(EXTRA_DATA, value);
        mContext.sendBroadcast(intent);
    }

    public void broadcastGesture(BixiBean aBixi, String value) {

        Log.d(TAG, "broadcastGesture value=" + value);
        final Intent intent = new Intent(ACTION_GESTURE_BRUT);
        intent.putExtra(EXTRA_DATA, value);
        mContext.sendBroadcast(intent);
    }

    /**
     * characteristic must be non-null, since the first log line reads its UUID. With data, the
     * level is stored on the bean and update() is called. EXTRA_DATA then gets the bytes decoded
     * as text, a newline and their spaced hex, and EXTRA_VALUE_STRING gets the bytesToHex result.
     * Without data the intent goes out with no extras.
     */
    public void broadcastUpdate(BixiBean aBixi, final String action, final BluetoothGattCharacteristic characteristic) {

        Log.d(TAG, "broadcastUpdate action=" + action + " characteristic=" + characteristic.getUuid().toString());
        final Intent intent = new Intent(action);

        // The first byte is read as the battery level; the data is also sent formatted in HEX.
        final byte[] data = characteristic.getValue();

        if (data != null && data.length > 0) {
            // FORMAT_UINT8 reads a byte of 0xFF as 255, not -1. For bytes {0x41, 0x05} the level
            // is 65.
            final int batteryLevelValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            Log.v(TAG, "broadcastUpdate - characteristic.getStringValue(0) = " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            Log.v(TAG, "broadcastUpdate - Check battery level value is : = " + batteryLevelValue);

            if (aBixi != null) {
                aBixi.lastBatteryLevel = batteryLevelValue;
                aBixi.update();
            }

            final StringBuilder stringBuilder = new StringBuilder(data.length);
            // %02X prints a byte as unsigned, so -1 gives FF. For {0x41, 0x05} this builds "41 05
            // " with a trailing space.
            for(byte byteChar : data)

                stringBuilder.append(String.format("%02X ", byteChar));

            String valueConvert = ConvertionUtils.bytesToHex(characteristic.getValue());
            Log.d("DATA __", new String(data) + "\n" + stringBuilder.toString());
            // new String(data) decodes the bytes with the platform default charset, which is UTF-8
            // on Android.
            intent.putExtra(EXTRA_DATA, new String(data) + "\n" + stringBuilder.toString());
            intent.putExtra(EXTRA_VALUE_STRING , valueConvert);
        }

        mContext.sendBroadcast(intent);

    }

    public void broadcastUpdate(BixiBean aBixi, final String action, final float value) {

        Log.d(TAG, "broadcastUpdate action=" + action + " value=" + value);
        final Intent intent = new Intent(action);
        // value + "" uses Java's float-to-text rules, so 3.0f becomes "3.0".
        intent.putExtra(EXTRA_DATA, value + "");
        intent.putExtra(EXTRA_DATA_BIXI,refreshBixi(aBixi));
        mContext.sendBroadcast(intent);

    }

    /**
     * Prefers the stored record for the bean's address and falls back to the given bean when the
     * lookup returns null. A null bean returns null without touching the database.
     */
    private BixiBean refreshBixi(BixiBean aBixi) {
        BixiBean returnBixi = null;
        if (aBixi != null) {
            returnBixi = DBManager.getBixi(aBixi.bixiAddress);
        }
        if (returnBixi == null) {
            returnBixi = aBixi;
        }

        return returnBixi;
    }

}

/*
 * Static helpers: one decides from a Bluetooth device's name whether to accept it, four compare
 * the running SDK level with fixed Android releases, and one asks the package manager for
 * telephony support.
 */
package com.belbetra.bixi.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.belbetra.bixi.service.DebugBLE;

import java.util.Locale;

public class BixiUtils {

    private final static String LOG_TAG = BixiUtils.class.getSimpleName();


    public static final String USER_AGENT = "Android-bixi-app";

    /**
     * A null device or a null name gives false. Lowercasing with Locale.ENGLISH keeps the match
     * independent of the phone's locale, and names starting with bluenrg are accepted as well as
     * bixi.
     */
    public static boolean isABixi(BluetoothDevice aDevice) {

        boolean result = false;

        if (aDevice == null || aDevice.getName() == null)
            return result;

        String deviceName = aDevice.getName();
        // The exact name bixi_ota must be tested before the startsWith("bixi") branch, which it
        // would otherwise match and be accepted by.
        if (deviceName.toLowerCase(Locale.ENGLISH).equals("bixi_ota")) {
            //this bixi in OTA mode.
            if (DebugBLE.DEBUG_OTA)
                Log.e(LOG_TAG, "bixi in ota mode found...not what we want now");
        } else if (deviceName.toLowerCase(Locale.ENGLISH).startsWith("bixi")) {
            result = true;
        } else if (deviceName.toLowerCase(Locale.ENGLISH).startsWith("bluenrg")) {
            result = true;
        }
        return result;
    }
    /**
     * Utility method used by client activities.
     */
    public static boolean hasGingerbread() {
        // Each has method uses >=, so it is true for the named release and every later one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasTelephonyFeatures(Context c) {

        // c must not be null, because getPackageManager is called on it directly.
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}

package com.belbetra.bixi.light.philipsHue;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the username and IP address of the last connected Hue bridge, in the private
 * "HUE_BRIDGE" preferences file.
 */
public class HueSharedPreferences {

    private static final String PREF_FILE = "HUE_BRIDGE";
    private static final String KEY_USERNAME = "HUE_BRIDGE_USERNAME";
    private static final String KEY_LAST_IP = "HUE_BRIDGE_LAST_IP";

    private static HueSharedPreferences instance;

    private SharedPreferences mSharedPreferences;

    private HueSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized HueSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new HueSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public String getUsername() {
        return mSharedPreferences.getString(KEY_USERNAME, null);
    }

    public void setUsername(String username) {
        mSharedPreferences.edit().putString(KEY_USERNAME, username).apply();
    }

    /**
     * Null when no bridge is stored.
     */
    public String getLastConnectedIPAddress() {
        return mSharedPreferences.getString(KEY_LAST_IP, null);
    }

    /**
     * A null address removes the stored one.
     */
    public void setLastConnectedIPAddress(String ipAddress) {
        mSharedPreferences.edit().putString(KEY_LAST_IP, ipAddress).apply();
    }
}

package com.belbetra.bixi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * Class used to save user data in private SharedPreferences
 */
public class UserAppPreferences {

    private static final String LOG_TAG = UserAppPreferences.class.getSimpleName();
    /**
     * Keys are a prefix plus the device address, so each address has at most one entry of each
     * kind.
     */
    private static final String PREF_FILE_NAME = "BixiNotification";
    private static final String PREF_PARAM_BIXI_ADDR_BASE = "BixiAddr_";
    private static final String PREF_PARAM_NOTIF_ID_BASE = "NotifId_";


    /**
     * Save bixi info.
     *
     * @param mContext    the m context
     * @param bixiAddress the bixi address
     */
    public static void storeBixiInfo(Context mContext, String bixiAddress) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        // isABixiFriend checks only that this key exists. Storing the same address again
        // overwrites the key.
        edt.putString(PREF_PARAM_BIXI_ADDR_BASE + bixiAddress, bixiAddress);
        edt.apply();
    }

    public static boolean isABixiFriend(Context mContext, String bixiAddress) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        boolean bixiKnown = pref.contains(PREF_PARAM_BIXI_ADDR_BASE + bixiAddress);
        if (bixiKnown) {
            Log.d(LOG_TAG, "It is a Bixi friend : " + bixiAddress);
        }
        return bixiKnown;
    }

    public static void clearNotifId(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> allPref = pref.getAll();
        SharedPreferences.Editor edt = pref.edit();
        // Iterates the map returned by getAll and stages the removals on one editor. Only keys
        // with the NotifId_ prefix are removed; device address entries remain.
        for (Map.Entry<String, ?> val : allPref.entrySet()) {
            if (val.getKey().startsWith(PREF_PARAM_NOTIF_ID_BASE)) {
                Log.d(LOG_TAG, "Remove notif " + val.getKey());
                edt.remove(val.getKey());
            }
        }
        edt.apply();
    }


    /**
     * Save notif id.
     *
     * @param aContext       the a context
     * @param bixiAddress    the bixi address
     * @param idNotification the id notification
     */
    public static void saveNotifId(Context aContext, String bixiAddress, int idNotification) {
        SharedPreferences pref = aContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putInt(PREF_PARAM_NOTIF_ID_BASE + bixiAddress, idNotification);
        edt.apply();
    }

    /**
     * Gets notif id.
     *
     * @param aContext    the a context
     * @param bixiAddress the bixi address
     * @return the notif id
     */
    public static int getNotifId(Context aContext, String bixiAddress) {
        SharedPreferences pref = aContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // -1 means no id is stored for this address.
        return pref.getInt(PREF_PARAM_NOTIF_ID_BASE + bixiAddress, -1);
    }
}

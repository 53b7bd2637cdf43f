/*
 * Handles taps on the action buttons that NotifManager puts on each bixi notification. Each
 * button's PendingIntent carries the bixi's address and an action string. The receiver looks the
 * bixi up in DBManager and hands it to BLEServiceCommander to toggle travel or the LED.
 */
package com.belbetra.bixi.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;

/**
 * BroadcastReceiver for the action buttons of the bixi notification
 *
 */
public class BixiNotifReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = BixiNotifReceiver.class.getSimpleName();

    /**
     * Extra keys and action strings that NotifManager.buildNotification puts on the button
     * intents.
     */
    public static final String PARAM_BIXI_ID = "PARAM_BIXI_ID";
    public static final String PARAM_NOTIF_ID = "PARAM_NOTIF_ID";
    public static final String ACTION_TOGGLE_LED = "ACTION_TOGGLE_LED";
    public static final String ACTION_TOGGLE = "ACTION_TOGGLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(LOG_TAG, "BixiNotifReceiver : onclick for toggle bixi module action=" + action);

        String bixiId = intent.getStringExtra(PARAM_BIXI_ID);

        // Stays null when the address extra is missing. Otherwise it holds whatever
        // DBManager.getBixi returns, and is passed to BLEServiceCommander as is.
        BixiBean bixi = null;
        if (bixiId != null) {
            bixi = DBManager.getBixi(bixiId);
        } else {
            Log.e(LOG_TAG, "Can't find the bixi without its mac address");
        }
        Log.d(LOG_TAG, "Toggle bixi module " + bixiId);
        Log.d(LOG_TAG, "Toggle bixi module bean " + ((bixi == null) ? "null" : bixi.toString()));

        // Any action other than these two is ignored.
        if (action.equals(ACTION_TOGGLE)) {
            BLEServiceCommander.toggleTravel(bixi, context);
        } else if (action.equals(ACTION_TOGGLE_LED)) {
            BLEServiceCommander.toggleLED(bixi, context);
        }
    }
}

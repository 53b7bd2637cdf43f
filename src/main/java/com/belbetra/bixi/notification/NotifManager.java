/*
 * Shows, rebuilds and cancels the ongoing notification for each bixi, keyed by an id derived from
 * the bixi's address. showNotification computes the id, posts the notification and saves the id in
 * UserAppPreferences. updateTravelNotification and clearNotification read that saved id back, with
 * -1 meaning none, so they act on a notification only once an id has been saved. buildNotification
 * assembles a notification whose content opens DeviceScanActivity and whose buttons broadcast to
 * BixiNotifReceiver.
 */
package com.belbetra.bixi.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.utils.UserAppPreferences;

/**
 * Shows, updates and clears the ongoing notification of each bixi
 *
 */
public class NotifManager {

    private static final String LOG_TAG = NotifManager.class.getSimpleName();
    /**
     * When false, buildNotification creates no LED PendingIntent and adds no LED button, so only
     * the travel toggle is shown.
     */
    private static boolean withLightInNotif = false;
    /**
     * Notification id used when showNotification gets a null address.
     */
    private final static int MAGIC_ID_NUMBER = 589;

    public static final String PARAM_NOTIF = "PARAM_NOTIF";

    public static int showNotification(Context aContext, String bixiName, String bixiAdd) {
        Log.d(LOG_TAG, "showNotification bixiName = " + bixiName);
        DBManager.getBixi(bixiAdd);

        NotificationManager mNotificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationId = MAGIC_ID_NUMBER;

        // Let's build our specific notification ID associated to this device
        if (bixiAdd != null) {
            // Java int multiplication wraps, so the id can be negative. A hashCode of 3 gives
            // 30000000, while 215 gives 2150000000, which wraps to -2144967296. The product is
            // always a multiple of 128 modulo 2^32, so it never equals the -1 "no id" value. Two
            // addresses can map to the same id, and then the later notify replaces the earlier
            // notification.
            notificationId = bixiAdd.hashCode() * 10000000;
        }

        Notification build = buildNotification(aContext, notificationId, bixiName, bixiAdd, false);

        mNotificationManager.notify(notificationId, build);

        // Saved so that updateTravelNotification and clearNotification, which receive only the
        // address, can find the same id.
        UserAppPreferences.saveNotifId(aContext, bixiAdd, notificationId);

        return notificationId;
    }

    /**
     * Reposts the notification under its saved id so the system replaces it in place; only the
     * travel button's icon changes with isTravelOn.
     */
    public static void updateTravelNotification(Context mContext, String bixiName, String bixiAdd, boolean isTravelOn) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        int notifId = UserAppPreferences.getNotifId(mContext, bixiAdd);

        if (notifId != -1) {
            Notification build = buildNotification(mContext, notifId, bixiName, bixiAdd, isTravelOn);
            mNotificationManager.notify(notifId, build);
        } else {
            Log.e(LOG_TAG, "Can't update the notification for the bixiname = " + bixiName + " addr=" + bixiAdd);
        }
    }

    private static Notification buildNotification(Context aContext, int notifId, String bixiName, String bixiAdd, boolean isTravelOn) {
        Intent baseIntent = new Intent(aContext, DeviceScanActivity.class);
        baseIntent.putExtra(PARAM_NOTIF, true);
        baseIntent.putExtra("BUNDLE_BIXI", bixiAdd);
        baseIntent.putExtra("BUNDLE_BIXI_SHOULD_DISPLAY", true);
        baseIntent.putExtra("BUNDLE_NEW_BIXI", false);
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // PendingIntents whose intents differ only in extras count as the same one. Without a
        // per-build request code, FLAG_UPDATE_CURRENT would overwrite the address extra of another
        // bixi's buttons.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(aContext, requestID, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /** ============================ Toggle Travel ============================ */
        Intent bixiToggle = new Intent(aContext, BixiNotifReceiver.class);
        bixiToggle.setAction(BixiNotifReceiver.ACTION_TOGGLE);
        bixiToggle.putExtra(BixiNotifReceiver.PARAM_BIXI_ID, bixiAdd);
        bixiToggle.putExtra(BixiNotifReceiver.PARAM_NOTIF_ID, notifId);

        // Shares requestID with the LED intent; their different actions keep the two
        // PendingIntents distinct.
        PendingIntent piBixiToggle = PendingIntent.getBroadcast(aContext, requestID, bixiToggle, PendingIntent.FLAG_UPDATE_CURRENT);


        /** ============================ Toggle LIGHT ============================ */
        Intent bixiToggleLed = null;
        PendingIntent piBixiToggleLed = null;

        if (withLightInNotif) {
            bixiToggleLed = new Intent(aContext, BixiNotifReceiver.class);
            bixiToggleLed.setAction(BixiNotifReceiver.ACTION_TOGGLE_LED);
            bixiToggleLed.putExtra(BixiNotifReceiver.PARAM_BIXI_ID, bixiAdd);
            bixiToggleLed.putExtra(BixiNotifReceiver.PARAM_NOTIF_ID, notifId);
            piBixiToggleLed = PendingIntent.getBroadcast(aContext, requestID, bixiToggleLed, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long[] pattern = {500, 400, 300, 200, 100, 50, 25};

        String bixiNameTxt = "(" + bixiName + ")";

        // Params for the Action
        String buttonToggle = aContext.getString(R.string.notif_toggle_button);
        String buttonToggleLed = aContext.getString(R.string.notif_toggle_LED_button);

        int travelStatusBitmap;
        // The travel button uses the leak_add icon while isTravelOn is false and the leak_remove
        // icon while it is true.
        if (!isTravelOn) {
            travelStatusBitmap = R.drawable.ic_leak_add_black_36dp;
        } else {
            travelStatusBitmap = R.drawable.ic_leak_remove_black_36dp;
        }

        // Ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; it goes away
        // through the cancel calls in this class.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(aContext)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(contentIntent)
                .setContentTitle(aContext.getString(R.string.notif_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bixiNameTxt))
                .setContentText(bixiNameTxt)
                .addAction(travelStatusBitmap, buttonToggle, piBixiToggle);

        if (withLightInNotif)
            mBuilder.addAction(R.drawable.ico_led, buttonToggleLed, piBixiToggleLed);

        return mBuilder.build();
    }

    public static void clearAllNotification(Context mContext) {
        Log.d(LOG_TAG, "clearAllNotification");
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, and the saved ids are then
        // cleared through UserAppPreferences.clearNotifId.
        mNotificationManager.cancelAll();
        UserAppPreferences.clearNotifId(mContext);
    }

    public static void clearNotification(Context mContext, String bixiName, String bixiAdd) {
        Log.d(LOG_TAG, "Clear notification... bixiName=" + bixiName);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        int notifId = UserAppPreferences.getNotifId(mContext, bixiAdd);
        if (notifId != -1) {
            mNotificationManager.cancel(notifId);
            // Resetting the saved id to -1 makes a later update or clear for this address log an
            // error instead of acting on a cancelled id.
            UserAppPreferences.saveNotifId(mContext, bixiAdd, -1);
        } else {
            Log.e(LOG_TAG, "Can't clear the notification for this bixi name =" + bixiName);
        }
        // The bixi is marked disconnected whether or not a notification id was found.
        DBManager.setConnectedState(bixiAdd, false);
    }
}

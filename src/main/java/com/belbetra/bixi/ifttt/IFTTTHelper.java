/*
 * Forwards four swipe gestures to a remote service as named events. manageGesture maps the gesture
 * value to an event name; other values send nothing. sendRequest needs a stored login id, builds a
 * WordPressManager from the stored access token and refreshes it with the stored refresh token.
 * The gesture is sent only from the refresh callback, using the new token.
 */
package com.belbetra.bixi.ifttt;

import android.content.Context;
import android.util.Log;

import com.belbetra.bixi.login.WordPressManager;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.PreferencesHelper;

public class IFTTTHelper {

    private static final String LOG_TAG = IFTTTHelper.class.getSimpleName();

    private static final String LEFT_2_RIGHT = "swipe_left";
    private static final String RIGHT_2_LEFT = "swipe_right";
    private static final String TOP_2_BOTTOM = "swipe_down";
    private static final String BOTTOM_2_TOP = "swipe_up";
    private static final String DOWN_2_UP = "swipe_raise";
    private static final String UP_2_DOWN = "swipe_lower";
    /**
     * Profile name sent with every gesture event.
     */
    private static final String PROFILE_1 = "profile_1";

    public static void manageGesture(final Context aContext, final String gesture) {

        if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {

            Log.d(LOG_TAG, "IFTTT send gesture : Left_2_Right");

            sendRequest(aContext, LEFT_2_RIGHT);

        } else if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {

            Log.d(LOG_TAG, "IFTTT send gesture : Right_2_Left");

            sendRequest(aContext, RIGHT_2_LEFT);

        } else if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {

            Log.d(LOG_TAG, "IFTTT send gesture : Top_2_Bottom");

            sendRequest(aContext, TOP_2_BOTTOM);

        } else if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {

            Log.d(LOG_TAG, "IFTTT send gesture : Bottom_2_Top");

            sendRequest(aContext, BOTTOM_2_TOP);

        }
    }

    private static void sendRequest(final Context aContext, final String gesture) {

        final String idUser = PreferencesHelper.getStringValue(aContext, "PREF_LOGIN_ID");
        // Without a stored login id nothing is sent; an id made only of whitespace counts as
        // missing.
        if (idUser == null || idUser.trim().equals("")) {
            Log.e(LOG_TAG, "User is not registered...");
            return;
        }
        final String accessToken = PreferencesHelper.getStringValue(aContext, "PREF_ACCESS_TOKEN");
        final String refreshToken = PreferencesHelper.getStringValue(aContext, "PREF_REFRESH_TOKEN");

        final WordPressManager manager = WordPressManager.getInstance(accessToken);
        // The token is refreshed before every send; if the listener is never called, the gesture
        // is dropped.
        manager.refreshToken(refreshToken, new WordPressManager.IRefreshTokenListener() {
            @Override
            public void onAccessTokenReceive(final String result) {
                Log.e(LOG_TAG, "onAccessToken receive");
                // The new access token is stored before sending, so the next request builds its
                // manager with it.
                PreferencesHelper.saveString(aContext, "PREF_ACCESS_TOKEN", result);
                manager.sendGesture(result, PROFILE_1, gesture);
            }
        });
    }
}

/*
 * Receives gesture codes through the BixiBLEConnector.BixiGestureDetector callback for a Hue
 * lighting profile and writes each one to the debug log before sorting it.
 */
package com.belbetra.bixi.detector;

import android.util.Log;

import com.belbetra.bixi.service.BixiBLEConnector;

public class HuePhilipsDetector implements BixiBLEConnector.BixiGestureDetector {
    private static final String LOG_TAG = HuePhilipsDetector.class.getSimpleName();

    @Override
    public void onGestureDetected(int gesture) {
        Log.d(LOG_TAG, "onGestureDetected : " + gesture);
        // Codes 1 to 6 each match their own case, which just breaks out of the switch; any other
        // value reaches default and is logged as an error.
        switch (gesture) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            default:
                Log.e(LOG_TAG, "Error unknow gesture : " + gesture);
        }
    }
}

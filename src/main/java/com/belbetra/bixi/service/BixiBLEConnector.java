/*
 * Holds connection and scan entry points whose bodies do nothing yet, and the callback interface
 * through which a detected gesture is reported as one of six integer codes.
 */
package com.belbetra.bixi.service;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BixiBLEConnector {

    public void connect () {

    };

    public void disconnect () {

    };

    public void scan() {

    }

    public void setProfil() {

    }

    public interface BixiGestureDetector {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({GESTURE_LEFT_RIGHT, GESTURE_RIGHT_LEFT, GESTURE_BOTTOM_TOP, GESTURE_TOP_BOTTOM, GESTURE_UP_DOWN, GESTURE_DOWN_UP})
        @interface BixiGesture {
        }

        void onGestureDetected(@BixiGesture int gesture);

        int GESTURE_LEFT_RIGHT = 0x01;
        int GESTURE_RIGHT_LEFT = 0x02;
        int GESTURE_BOTTOM_TOP = 0x03;
        int GESTURE_TOP_BOTTOM = 0x04;
        int GESTURE_UP_DOWN = 0x05;
        int GESTURE_DOWN_UP = 0x06;
    }

    public void listenAction(boolean on_off){

    }




}

/*
 * Static wrapper around the Drivemode SDK. The isInit flag makes init run initialize and connect
 * only once, until disconnect clears the flag so a later init connects again. The other methods
 * pass straight through to the SDK; all of them except keyEvent also write a debug log line.
 */
package com.belbetra.bixi.drivemode;

import android.app.Application;
import android.util.Log;

import com.dravero.android.sdk.Drivemode;

public class DriveModeHelper {
    private static final String LOG_TAG = DriveModeHelper.class.getSimpleName();
    private static boolean isInit = false;

    /**
     * A second call while isInit is true does nothing, even if passed a different Application.
     */
    public static void init(Application mApplication) {
        if (!isInit) {
            Drivemode.initialize(mApplication);
            Drivemode.connect();
            isInit = true;
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isDriveModeInstalled() {
        return Drivemode.isDrivemodeInstalled();
    }

    /**
     * Clears the flag after disconnecting, so the next init repeats initialize and connect.
     */
    public static void disconnect() {
        Drivemode.disconnect();
        isInit = false;
    }

    public static void start() {
        Log.d(LOG_TAG, "start drivemode");
        Drivemode.start();
    }

    public static void stop() {
        Log.d(LOG_TAG, "stop drivemode");
        Drivemode.stop();
    }

    public static void menuToggle() {
        Log.d(LOG_TAG, "toggle menu drivemode");
        Drivemode.menuToggle();
    }

    public static void volumeUp() {
        Log.d(LOG_TAG, "volumeup drivemode");
        Drivemode.volumeUp();
    }

    public static void volumeDown() {
        Log.d(LOG_TAG, "volumedown drivemode");
        Drivemode.volumeDown();
    }

    public static void keyEvent(int key) {
        Drivemode.keyEvent(key);
    }
}

/*
 * Reads the default display's width and height in pixels for an activity. Each getter fills a new
 * DisplayMetrics from the activity's window manager and returns one of its fields, so nothing is
 * cached between calls.
 */
package com.belbetra.bixi.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display, in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics writes into the object it is given rather than returning one.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}

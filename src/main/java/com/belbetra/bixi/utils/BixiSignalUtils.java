/*
 * Maps a signal level to one of four drawable resources by comparing it with fixed thresholds at
 * -90, -75 and -60.
 */
package com.belbetra.bixi.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.belbetra.bixi.R;

public class BixiSignalUtils {

    /**
     * The bands are half-open: below -90 is low, -90 to -76 regular, -75 to -61 good, and -60 and
     * above very good. The branches cover every int, so the initial low drawable is always
     * replaced.
     */
    public static Drawable getState(Context context, int signalLevel) {

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.signal_low);

        if (signalLevel < -90 )
            drawable = ContextCompat.getDrawable(context, R.drawable.signal_low);
        else if (-90<= signalLevel && -75 > signalLevel  )
            drawable = ContextCompat.getDrawable(context, R.drawable.signal_regular);
        else if (-75 <= signalLevel && -60 > signalLevel  )
            drawable = ContextCompat.getDrawable(context, R.drawable.signal_good);
        else if (signalLevel >= -60 )
            drawable = ContextCompat.getDrawable(context, R.drawable.signal_very_good);
        return drawable;


    }
}

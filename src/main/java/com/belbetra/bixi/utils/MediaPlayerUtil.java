/*
 * Plays a sound resource once: each call makes a new MediaPlayer and releases it in its completion
 * listener, so nothing needs to be kept or stopped by the caller.
 */
package com.belbetra.bixi.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtil {

    public static void play(Context context, int resId) {
        MediaPlayer mp = MediaPlayer.create(context, resId);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

}

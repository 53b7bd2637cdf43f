/*
 * Reacts to call-state changes only while the default-preferences flag IS_BIXI_CALL is true. When
 * the call goes off-hook, audio is put in communication mode with the speakerphone on. When the
 * call returns to idle, normal mode is restored, the speaker is turned off and the flag is
 * cleared, so later calls are left untouched until something sets the flag again.
 */
package com.belbetra.bixi.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Switches the audio to speakerphone while a call started from Bixi is active.
 */
public class MyPhoneStateListener extends PhoneStateListener {

    public static String TAG = MyPhoneStateListener.class.getSimpleName();

    private Context mContext;

    public MyPhoneStateListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The audio service and preferences are fetched on each callback from the context passed
        // to the constructor.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = sp.edit();
        // The default is false, so when nothing has set the flag the whole callback, including the
        // super call, is skipped.
        boolean isBixiCall = sp.getBoolean("IS_BIXI_CALL", false);
        Log.d("B",isBixiCall+"");
        if (isBixiCall) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("STATE", "CALL_STATE_OFFHOOK");
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("STATE", "CALL_STATE_IDLE");
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    // Clearing the flag here ends the speaker handling once the call is over;
                    // ringing and other states leave the flag set.
                    edit.putBoolean("IS_BIXI_CALL", false);
                    break;
                default:
                    break;
            }
            // apply() writes in the background; in the off-hook branch the editor holds no
            // changes.
            edit.apply();
            super.onCallStateChanged(state, incomingNumber);
        }
    }
};

/*
 * Turns a gesture value into a media PLAY command for the user's chosen music app.
 * manageMusicAction reads the player package from default shared preferences and launches that
 * app, or its store listing if it has no launch intent. It then sends ordered ACTION_MEDIA_BUTTON
 * broadcasts carrying a PLAY key down and then up. The result receivers run once each broadcast
 * finishes; a receiver built with isAction true then sends one more down/up pair using a receiver
 * built with isAction false, which ends the chain. One package in the switch is reached by
 * explicit component and SpotifyReceiver, the rest by package name.
 */
package com.belbetra.bixi.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.BixiGattAttributes;

public class MusicHelper {
    private static MusicHelper helper;

    /**
     * Created on the first call and reused afterwards; the helper holds no state.
     */
    public static MusicHelper getInstance() {
        if (helper == null) {
            helper = new MusicHelper();
        }
        return helper;
    }

    public void manageMusicAction(Context c, String valueAction) {
        // Drops the first two characters, so "xx7" gives "7"; input shorter than two characters
        // throws StringIndexOutOfBoundsException. Any gesture other than B2T_VALUE does nothing.
        final String gesture = valueAction.substring(2, valueAction.length());
        Log.d("MUSIC", "manage action");
        MusicReceiver receiver;
        if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
            String s = sp.getString(c.getString(R.string.pref_music_key), null);
            // A null preference means no player was chosen, so the else branch falls back to a
            // fixed package.
            if (s != null) {
                Log.d("Default music player", s);
                // Null when the package is not installed or has no launcher activity.
                Intent i = c.getPackageManager().getLaunchIntentForPackage(s);
                try {
                    if (i != null) {
                        c.startActivity(i);
                        // Built here for the default case; the explicit-component case below uses
                        // its own receiver instead.
                        receiver = new MusicReceiver(c, true, s);
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + s));
                        // c is the BLE service, not an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(i);
                        return;
                    }
                    switch (s) {
                        case "com.spotify.music":
                            SpotifyReceiver spotifyReceiver = new SpotifyReceiver(c, true);
                            Intent intentSpotifyDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            intentSpotifyDown.setComponent(new ComponentName("com.spotify.music",
                                    "com.spotify.music.internal.receiver.MediaButtonReceiver"));
                            intentSpotifyDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                            // Because spotifyReceiver is the result receiver for both the down and
                            // the up broadcast, its onReceive runs twice and each run sends
                            // another pair, so three down/up pairs reach the player in total.
                            c.sendOrderedBroadcast(intentSpotifyDown, null, spotifyReceiver, null, Activity.RESULT_OK, null, null);

                            Intent intentSpotifyUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            intentSpotifyUp.setComponent(new ComponentName("com.spotify.music",
                                    "com.spotify.music.internal.receiver.MediaButtonReceiver"));
                            intentSpotifyUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                            c.sendOrderedBroadcast(intentSpotifyUp, null, spotifyReceiver, null, Activity.RESULT_OK, null, null);
                            return;
                        default:
                            // Reached after launching the app; the receiver's isAction is true, so
                            // this also ends with three down/up pairs.
                            sendOrderedBroadcastWithPackageName(c, s, receiver);
                            break;
                    }
                } catch (ActivityNotFoundException e) {
                    // Thrown by startActivity, for example when no app can open the store URI.
                    e.printStackTrace();
                    Toast.makeText(c, "You must first install this application", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.d("MUSIC", "launch default system one");
                String pkgName = "com.google.android.music";
                try {
                    PackageManager pkgmanager = c.getPackageManager();
                    Intent intent = pkgmanager.getLaunchIntentForPackage(pkgName);
                    c.startActivity(intent);
                    sendOrderedBroadcastWithPackageName(c, pkgName, new MusicReceiver(c, true, pkgName));
                } catch (Exception e) {
                    // Any failure of the fallback, including a missing launch intent, is printed
                    // and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * setPackage limits delivery to receivers in that package, and down is sent before up so the
     * target sees one complete press; the same receiver gets the final result of both broadcasts.
     */
    private void sendOrderedBroadcastWithPackageName(Context c, String packageName, BroadcastReceiver receiver) {
        Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intentDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        intentDown.setPackage(packageName);
        c.sendOrderedBroadcast(intentDown, null, receiver, null, Activity.RESULT_OK, null, null);


        Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intentUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        intentUp.setPackage(packageName);
        c.sendOrderedBroadcast(intentUp, null, receiver, null, Activity.RESULT_OK, null, null);
    }

    /**
     * isAction decides whether the receiver sends one follow-up press; the copies it creates carry
     * false, so the repeats stop after a single round.
     */
    public static class MusicReceiver extends BroadcastReceiver {
        private Context c;
        private boolean isAction;
        private String thePackage;

        public MusicReceiver(Context c, boolean isAction, String thePackage) {
            this.c = c;
            this.isAction = isAction;
            this.thePackage = thePackage;
        }

        /**
         * Uses the stored context c, not paramContext, to send the follow-up broadcasts.
         */
        public void onReceive(Context paramContext, Intent paramIntent) {
            Log.d("MusicReceiver", "onReceive");
            if (isAction) {
                MusicReceiver m = new MusicReceiver(c, false, thePackage);
                Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON);

                intentDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                intentDown.setPackage(thePackage);
                c.sendOrderedBroadcast(intentDown, null, m, null, Activity.RESULT_OK, null, null);

                Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intentUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                intentUp.setPackage(thePackage);
                c.sendOrderedBroadcast(intentUp, null, m, null, Activity.RESULT_OK, null, null);
            }
        }
    }

    /**
     * Same one-round repeat as MusicReceiver, but addressed by explicit component instead of by
     * package.
     */
    public static class SpotifyReceiver extends BroadcastReceiver {
        private Context c;
        private boolean isAction;

        public SpotifyReceiver(Context c, boolean isAction) {
            this.c = c;
            this.isAction = isAction;
        }

        public void onReceive(Context context, Intent intent) {
            if (isAction) {
                // The false flag makes this receiver do nothing when its own broadcasts finish.
                SpotifyReceiver m = new SpotifyReceiver(c, false);

                Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intentDown.setComponent(new ComponentName("com.spotify.music",
                        "com.spotify.music.internal.receiver.MediaButtonReceiver"));
                intentDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                c.sendOrderedBroadcast(intentDown, null, m, null, Activity.RESULT_OK, null, null);

                Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intentUp.setComponent(new ComponentName("com.spotify.music",
                        "com.spotify.music.internal.receiver.MediaButtonReceiver"));
                intentUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                c.sendOrderedBroadcast(intentUp, null, m, null, Activity.RESULT_OK, null, null);
            }
        }
    }
}

/*
 * Turns gestures from a Bixi device into commands for the SoundTouch speaker whose id is saved
 * under BOSE_ID in the BOSE_PREF preferences. manageBose loads that speaker from the database, and
 * createRequest builds a BoseRequest and hands the gesture to handleGesture. handleGesture either
 * runs a stored action through launchCommand or falls back to a built-in key, sent as a press
 * followed by a release. A bottom-to-top swipe arms a combination mode, kept in preferences with a
 * timestamp, that changes what the next left or right swipe does. The single shared instance keeps
 * the preset counter and the volume level between gestures.
 */
package com.belbetra.bixi.bose;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belbetra.bixi.bose.bean.Key;
import com.belbetra.bixi.bose.bean.Member;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.bean.SoundTouch_Table;
import com.belbetra.bixi.helper.BoseRequest;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.XmlParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.math.BigInteger;
import java.util.List;

public class BoseHelper {

    /**
     * Single shared instance, so preset, theVolume and isFirstVolume persist from one gesture to
     * the next.
     */
    private static BoseHelper helper = null;
    /**
     * Preference key for the armed combination flag.
     */
    private static final String IS_COMBINATION_WAITING = "combinaton";
    /**
     * Preference key for the time of the last bottom-to-top swipe, in milliseconds.
     */
    private static final String TIMESTAMP = "timestamp";

    private BoseRequest bose;
    /**
     * Combination counter that cycles from 1 to 6. It starts at 0, which either direction treats
     * as being before 1.
     */
    private int preset = 0;
    /**
     * Last known speaker volume. After the first volume gesture it is stepped locally without
     * asking the speaker again.
     */
    private int theVolume = 0;
    private String currentIp = null;
    /**
     * Stays true until the first volume response has been handled.
     */
    private boolean isFirstVolume = true;
    /**
     * Assigned in manageBose; handleGesture reads it, so manageBose must run before any gesture is
     * handled.
     */
    SharedPreferences sharedPref;


    /**
     * Key objects reused across commands; each keyPress is sent just before its matching
     * keyRelease.
     */
    private final Key keyPressNext = new Key("press", "Gabbo", "NEXT_TRACK");
    private final Key keyPressPrev = new Key("press", "Gabbo", "PREV_TRACK");
    private final Key keyPressPower = new Key("press", "Gabbo", "POWER");
    private final Key keyPressPlay = new Key("press", "Gabbo", "PLAY_PAUSE");

    private final Key keyReleaseNext = new Key("release", "Gabbo", "NEXT_TRACK");
    private final Key keyReleasePrev = new Key("release", "Gabbo", "PREV_TRACK");
    private final Key keyReleasePower = new Key("release", "Gabbo", "POWER");
    private final Key keyReleasePlay = new Key("release", "Gabbo", "PLAY_PAUSE");
    private SoundTouch currentST = null;
    private boolean isCheckedSlaves = false;

    public static BoseHelper getInstance() {
        if (helper == null)
            helper = new BoseHelper();
        return helper;
    }

    public void manageBose(Context c, String gesture, String gestureUpDown, final BigInteger oldValue, final BigInteger currentValue) {

        sharedPref = c.getSharedPreferences(
                "BOSE_PREF", Context.MODE_PRIVATE);
        // -1 means no speaker has been chosen, and then the gesture is ignored.
        Long id = sharedPref.getLong("BOSE_ID", -1);
        Log.d(BoseHelper.class.getSimpleName(), "" + id);

        if (id != -1) {
            currentST = SQLite.select()
                    .from(SoundTouch.class)
                    .where(SoundTouch_Table.id.eq(id)).querySingle();
            // If no row matches the saved id, nothing is sent and currentIp keeps its previous
            // value.
            if (currentST != null) {
                currentIp = currentST.ip;
                createRequest(gesture, gestureUpDown, oldValue, currentValue);
            }
            Log.d(BoseHelper.class.getSimpleName(), String.valueOf(currentST));
        }

    }


    /**
     * A new BoseRequest is built for each gesture, so its volume callback uses this gesture's old
     * and current values. handleGesture runs only after bose has been assigned.
     */
    private void createRequest(final String gesture, final String gestureUpDown, final BigInteger old, final BigInteger current) {
        // Only the volume callback has any effect; the other responses and errors are ignored.
        bose = new BoseRequest(new BoseRequest.ReponseListener() {
            @Override
            public void onResponseZone(List<Member> zone) {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onResponseVolume(int volume) {
                theVolume = volume;
                // The first volume gesture waits for the speaker's level and then applies its step
                // of 4. For example, a reported 30 with a rising value sends 34. Equal values send
                // nothing but still clear isFirstVolume.
                if (isFirstVolume) {

                    if (current.compareTo(old) == 1) {
                        theVolume = theVolume + 4;
                        bose.updateVolume(currentIp, "<volume>" + theVolume + "</volume>");

                    } else if (current.compareTo(old) == -1) {
                        theVolume = theVolume - 4;
                        bose.updateVolume(currentIp, "<volume>" + theVolume + "</volume>");
                    }
                    isFirstVolume = false;
                }

            }

            @Override
            public void onErrorInfo() {

            }

            @Override
            public void onResponseInfo(String name, String ip) {

            }

        });
        handleGesture(gesture, gestureUpDown, old, current);
    }

    private void handleGesture(String gesture, String gestureUpDown, BigInteger old, BigInteger current) {

        SharedPreferences.Editor e = sharedPref.edit();
        // Time since the last bottom-to-top swipe. With no stored stamp the default of 0 makes
        // diff the full current epoch time, far beyond 5000.
        long diff = System.currentTimeMillis() - sharedPref.getLong(TIMESTAMP, 0);
        boolean isWaiting = sharedPref.getBoolean(IS_COMBINATION_WAITING, false);


        // A bottom-to-top swipe toggles the combination mode used by the next left/right swipe
        if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {

            Log.d("diff", "" + diff);

            // Within 5 s the flag toggles. After 5 s it is only turned on, and a stale armed flag
            // stays armed with a fresh stamp. A diff of exactly 5000 leaves the flag unchanged.
            if ((diff < 5000 || (diff > 5000 && !isWaiting))) {
                e.putBoolean(IS_COMBINATION_WAITING, !isWaiting);
            }

            // The stamp is refreshed on every bottom-to-top swipe, even when the flag is not
            // toggled.
            e.putLong(TIMESTAMP, System.currentTimeMillis());
            e.apply();
            Log.d("isWaiting", "" + sharedPref.getBoolean(IS_COMBINATION_WAITING, false));

        } else {
            if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {
                // A stored action of 0 selects the built-in default, which here is
                // launchCommand(5), the power key. The same rule holds for the other action fields
                // below.
                if (currentST.actionBottom == 0) {
                    launchCommand(5
                    );
                } else
                    launchCommand(currentST.actionBottom);
            } else if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {

                // A combination needs both the armed flag and a bottom-to-top swipe less than 5 s
                // ago.
                if (isWaiting && diff < 5000) {

                    // Counts upward and wraps from 6 back to 1.
                    if (preset == 6)
                        preset = 1;
                    else
                        preset++;

                    // With no stored combination action, a right swipe sends PRESET_1 as a press
                    // and release.
                    if (currentST.actionCombinaisonRight == 0) {
                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        new Key("press", "Gabbo", "PRESET_1")
                                ));

                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        new Key("release", "Gabbo", "PRESET_1")
                                ));
                    } else
                        launchCommand(currentST.actionCombinaisonRight);
                } else {
                    // Outside a combination, the default right swipe is next track.
                    if (currentST.actionCenterRight == 0) {
                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        keyPressNext
                                ));
                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        keyReleaseNext
                                ));
                    } else
                        launchCommand(currentST.actionCenterRight);
                }
            } else if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {


                if (isWaiting && diff < 5000) {
                    // Counts downward, and 0 or 1 wraps to 6.
                    if (preset == 0 || preset == 1)
                        preset = 6;
                    else
                        preset--;
                    // With no stored combination action, a left swipe sends PRESET_2.
                    if (currentST.actionCombinaisonLeft == 0) {
                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        new Key("press", "Gabbo", "PRESET_2")
                                ));

                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        new Key("release", "Gabbo", "PRESET_2")
                                ));
                    } else
                        launchCommand(currentST.actionCombinaisonLeft);
                } else {
                    // Outside a combination, the default left swipe is previous track.
                    if (currentST.actionCenterLeft == 0) {
                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        keyPressPrev
                                ));

                        bose.keyCommand(
                                currentIp, XmlParser.getInstance().parse(
                                        keyReleasePrev
                                ));
                    } else
                        launchCommand(currentST.actionCenterLeft);
                }
            } else if (gestureUpDown.equals(BixiGattAttributes.UP_DOWN_VALUE)) {

                // Only the first volume gesture asks the speaker for its level, and the callback
                // above applies the step. Later gestures step the cached value, for example 34 to
                // 38 when rising.
                if (isFirstVolume) {

                    bose.getVolume(currentIp);

                } else {
                    if (current.compareTo(old) == 1) {
                        theVolume = theVolume + 4;
                        bose.updateVolume(currentIp, "<volume>" + theVolume + "</volume>");
                    } else if (current.compareTo(old) == -1) {
                        theVolume = theVolume - 4;
                        bose.updateVolume(currentIp, "<volume>" + theVolume + "</volume>");
                    }
                }
            }
            // Clears the combination flag after every gesture other than bottom-to-top, so an
            // armed combination serves at most one gesture.
            e.putBoolean(IS_COMBINATION_WAITING, false);
            e.apply();
        }
    }

    private void launchCommand(int action) {
        // Action codes: 2 next, 3 previous, 5 power, 8 play/pause, and 9 to 14 for PRESET_1 to
        // PRESET_6. Each sends a press then a release, and any other code sends nothing.
        switch (action) {
            case 2:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyPressNext));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyReleaseNext));
                break;
            case 3:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyPressPrev));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyReleasePrev));
                break;
            case 5:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyPressPower));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyReleasePower));
                break;
            case 8:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyPressPlay));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(keyReleasePlay));
                break;
            case 9:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("press", "Gabbo", "PRESET_1")));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("release", "Gabbo", "PRESET_1")));
                break;
            case 10:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("press", "Gabbo", "PRESET_2")));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("release", "Gabbo", "PRESET_2")));
                break;
            case 11:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("press", "Gabbo", "PRESET_3")));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("release", "Gabbo", "PRESET_3")));
                break;
            case 12:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("press", "Gabbo", "PRESET_4")));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("release", "Gabbo", "PRESET_4")));
                break;
            case 13:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("press", "Gabbo", "PRESET_5")));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("release", "Gabbo", "PRESET_5")));
                break;
            case 14:
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("press", "Gabbo", "PRESET_6")));
                bose.keyCommand(currentIp, XmlParser.getInstance().parse(new Key("release", "Gabbo", "PRESET_6")));
                break;
        }
    }
}

/*
 * Reads and writes app settings in SharedPreferences, mostly in the private file
 * "PREF_PROFILE_USER". savePhoneGesture and saveHueValues put several keys for one direction on a
 * single editor and apply them once. They build key names from a direction suffix. The public
 * single-key getters and setters each open their own editor. The PREF_* constants are key names
 * for callers.
 */
package com.belbetra.bixi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    public static final String PREF_USER_NAME = "PREF_USER_NAME";
    public static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
    public static final String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
    public static final String PREF_LOGIN_USERNAME = "PREF_LOGIN_USERNAME";
    public static final String PREF_LOGIN_ID = "PREF_LOGIN_ID";
    public static final String PREF_SHOW_HELP = "PREF_SHOW_HELP";

    public static SharedPreferences preferences(Context ctx, String prefName, int mode) {

        // Calls with the same prefName return the same SharedPreferences instance, so edits made
        // through one are seen by the others.
        return ctx.getSharedPreferences(prefName, mode);

    }

    public static SharedPreferences defaultPreferences(Context ctx) {

        // This is the default preferences file, separate from "PREF_PROFILE_USER", so keys written
        // by the other methods here are not seen through it.
        return PreferenceManager.getDefaultSharedPreferences(ctx);

    }

    public static void savePhoneGesture(Context context, int direction, String name, String phoneNumber, String textMessage) {
        // A direction of -1 returns before any preferences are opened or changed.
        if (direction == -1) {
            return;
        }
        SharedPreferences pref = PreferencesHelper.preferences(context,
                "PREF_PROFILE_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // 0: left, 1: right, 2: bottom, 3: top
        switch (direction) {
            // Each case writes three keys suffixed by its direction, for example
            // PREF_PARAM_PHONE_LEFT, PREF_PARAM_CONTACT_LEFT and PREF_PARAM_MESSAGE_LEFT. Passing
            // null to putString removes a key, so a null message clears any message stored
            // earlier.
            case BixiConstants.GESTURE_LEFT:
                PreferencesHelper.saveString(editor,
                        "PREF_PARAM_PHONE_LEFT", phoneNumber);
                PreferencesHelper.saveString(editor,
                        "PREF_PARAM_CONTACT_LEFT", name);
                if (textMessage != null) {
                    PreferencesHelper.saveString(editor,
                            "PREF_PARAM_MESSAGE_LEFT", textMessage);
                } else {
                    PreferencesHelper.saveString(editor,
                            "PREF_PARAM_MESSAGE_LEFT", null);
                }
                break;

            case BixiConstants.GESTURE_RIGHT:

                // The same writes as the left case, done directly on the editor instead of through
                // the private saveString overload.
                editor.putString("PREF_PARAM_PHONE_RIGHT", phoneNumber);
                editor.putString("PREF_PARAM_CONTACT_RIGHT", name);
                if (textMessage != null) {
                    editor.putString("PREF_PARAM_MESSAGE_RIGHT", textMessage);
                }else {
                    editor.putString("PREF_PARAM_MESSAGE_RIGHT", null);
                }
                break;

            case BixiConstants.GESTURE_TOP:

                editor.putString("PREF_PARAM_PHONE_TOP", phoneNumber);
                editor.putString("PREF_PARAM_CONTACT_TOP", name);
                if (textMessage != null) {
                    editor.putString("PREF_PARAM_MESSAGE_TOP", textMessage);
                }else {
                    editor.putString("PREF_PARAM_MESSAGE_TOP", null);
                }
                break;

            case BixiConstants.GESTURE_BOTTOM:

                editor.putString("PREF_PARAM_PHONE_BOTTOM", phoneNumber);
                editor.putString("PREF_PARAM_CONTACT_BOTTOM", name);
                if (textMessage != null) {
                    editor.putString("PREF_PARAM_MESSAGE_BOTTOM", textMessage);
                }else {
                    editor.putString("PREF_PARAM_MESSAGE_BOTTOM", null);
                }
                break;

            // An unknown direction writes nothing, but apply still runs on the empty editor.
            default:
                break;
        }

        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    /**
     * There is no -1 check here. A direction matching no case writes nothing. Each case stores
     * three ints: the action, then _COLOR and _PROGRESS variants of the key.
     */
    public static void saveHueValues(Context context, int direction, int action, int color, int progress) {
        SharedPreferences pref = PreferencesHelper.preferences(context,
                "PREF_PROFILE_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        switch (direction) {
            case BixiConstants.GESTURE_RIGHT_LEFT:

                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_RIGHT_LEFT", action);
                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_RIGHT_LEFT_COLOR", color);
                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_RIGHT_LEFT_PROGRESS", progress);
                break;

            case BixiConstants.GESTURE_LEFT_RIGHT:

                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_LEFT_RIGHT", action);
                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_LEFT_RIGHT_COLOR", color);
                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_LEFT_RIGHT_PROGRESS", progress);
                break;

            case BixiConstants.GESTURE_BOTTOM_TOP:

                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_BOTTOM_TOP", action);
                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_BOTTOM_TOP_COLOR", color);
                PreferencesHelper.saveInt(editor,
                        "PREF_HUE_BOTTOM_TOP_PROGRESS", progress);
                break;
        }
        editor.apply();
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "PREF_PROFILE_USER", Context.MODE_PRIVATE);
        // Returns null when the key is absent; only "PREF_PROFILE_USER" is read.
        return sharedPref.getString(key, null);
    }

    /**
     * Each call makes and applies its own edit; to write several keys at once, the batched methods
     * above use a single apply.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences pref = PreferencesHelper.preferences(context,
                "PREF_PROFILE_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences pref = PreferencesHelper.preferences(context,
                "PREF_PROFILE_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "PREF_PROFILE_USER", Context.MODE_PRIVATE);
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // value.
        return sharedPref.getInt(key, -1);
    }

    /**
     * These private overloads only put the value on the editor; the caller must call apply
     * afterwards.
     */
    private static void saveString(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    private static void saveInt(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
    }
}

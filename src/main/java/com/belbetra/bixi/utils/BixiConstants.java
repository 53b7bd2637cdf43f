/*
 * Holds the app's shared integer codes and string keys as compile-time constants, with no logic of
 * its own. Nested classes number the actions for each target type and hold profile keys and
 * colours, while the outer class lists preference keys per gesture direction and the gesture
 * codes. Other code compares ints and strings against these values, so changing a value changes
 * behaviour wherever it is matched. Codes repeat across groups (1 is PHONE_CALL, GET and
 * HUE_COLOR), so an int only has meaning together with the group it came from.
 */
package com.belbetra.bixi.utils;

public class BixiConstants {

    /**
     * The Bose codes are not contiguous (3, 2, 8, 5), but the six presets run without gaps from 9
     * to 14, so preset n is BOSE_PRESET_1 + n - 1; for example, preset 4 is 9 + 3 = 12.
     */
    public static class BoseAction {

        /**
         * PREVIOUS song
         */
        public static final int BOSE_PREV = 3;

        /**
         * NEXT song
         */
        public static final int BOSE_NEXT = 2;

        /**
         * PLAY action
         */
        public static final int BOSE_PLAY = 8;

        /**
         * ON state
         */
        public static final int BOSE_ON = 5;


        /**
         * PRESET 1
         */
        public static final int BOSE_PRESET_1 = 9;

        /**
         * PRESET 2
         */
        public static final int BOSE_PRESET_2 = 10;

        /**
         * PRESET 3
         */
        public static final int BOSE_PRESET_3 = 11;

        /**
         * PRESET 4
         */
        public static final int BOSE_PRESET_4 = 12;

        /**
         * PRESET 5
         */
        public static final int BOSE_PRESET_5 = 13;

        /**
         * PRESET 6
         */
        public static final int BOSE_PRESET_6 = 14;
    }

    /**
     * Phone codes run from 1 to 5 with no gaps, and each is distinct within this group.
     */
    public static class PhoneAction {
        /**
         * Phone Call Action : call
         */
        public static final int PHONE_CALL = 1;

        /**
         * Phone Call Action : SMS
         */
        public static final int PHONE_SMS = 2;

        /**
         * Phone Call Action : Reject the incoming call
         */
        public static final int PHONE_REJECT = 3;

        /**
         * Phone Call Action : Accept the incoming call
         */
        public static final int PHONE_ACCEPT = 4;

        /**
         * Phone Call Action : make a Google Search
         */
        public static final int PHONE_GOOGLE = 5;
    }

    /**
     * Four distinct codes, 1 to 4, one per HTTP verb, so a switch over them has no overlapping
     * cases.
     */
    public static class HttpSenderAction {
        /**
         * i.e. refresh an url
         */
        public static final int GET = 1;

        /**
         * i.e. post a message
         */
        public static final int POST = 2;

        /**
         * i.e. remove data
         */
        public static final int DELETE = 3;

        /**
         * i.e. update data
         */
        public static final int PUT = 4;
    }

    public static class HueAction {
        /**
         * Hue Action : set a color
         */
        public static final int HUE_COLOR = 1;

        /**
         * Hue Action : blink
         */
        public static final int HUE_BLINK = 2;

        /**
         * Hue Action : switch on / off
         */
        public static final int HUE_ONOFF = 3;
    }

    /**
     * Seven profile keys, one per profile type, each holding its own constant name as its string
     * value.
     */
    public static class TheFirstTime {

        public static final String PROFILE_CALL = "PROFILE_CALL";

        public static final String PROFILE_HUE = "PROFILE_HUE";

        public static final String PROFILE_BOSE = "PROFILE_BOSE";

        public static final String PROFILE_LIFX = "PROFILE_LIFX";

        public static final String PROFILE_GOPRO = "PROFILE_GOPRO";

        public static final String PROFILE_DRIVEMODE = "PROFILE_DRIVEMODE";

        public static final String PROFILE_HUDWAY = "PROFILE_HUDWAY";

    }

    /**
     * Colours come in three forms: six small ints whose upper 16 bits are zero, RGB triples as int
     * arrays, and packed ARGB ints. The arrays and the packed ints are set separately and need not
     * agree; BIXI_RED_ARR is 255, 0, 0, while BIXI_RED unpacks to 244, 67, 54.
     */
    public static class ColorInt {

        public static final int RED = 0x000000A7;
        public static final int GREEN = 0x0000639C;
        public static final int BLUE = 0x0000B748;
        public static final int YELLOW = 0x000031CE;
        public static final int WHITE = 0x00003118;
        public static final int PINK = 0x0000DB24;



        /*
        RGB values for bixi colors
         */
        public static final int[] BIXI_RED_ARR = new int[]{255, 0, 0};

        /**
         * Each array holds red, green and blue in that order, each component within 0 to 255.
         */
        public static final int[] BIXI_ORANGE_ARR = new int[]{255, 140, 0};

        public static final int[] BIXI_ORANGE_LIGHT_ARR = new int[]{255, 165, 0};

        public static final int[] BIXI_YELLOW_ARR = new int[]{255, 214, 0};


        public static final int[] BIXI_GREEN_LIGHT_ARR = new int[]{173, 255, 45};

        public static final int[] BIXI_GREEN_ARR = new int[]{0, 255, 127};

        public static final int[] BIXI_CYAN_ARR = new int[]{0, 255, 255};

        public static final int[] BIXI_BLUE_LIGHT_ARR = new int[]{0, 191, 255};

        public static final int[] BIXI_BLUE_ARR = new int[]{0, 0, 140};

        /**
         * Packed as 0xAARRGGBB. For BIXI_RED, 0xfff44336 gives alpha ff = 255 (opaque), then f4 =
         * 244, 43 = 67 and 36 = 54, which matches the trailing comment.
         */
        public static final int BIXI_RED = 0xfff44336; // RGB 244 : 67 : 54
        public static final int BIXI_ORANGE = 0xfffe7e24; // RGB 254 : 126 : 36
        public static final int BIXI_ORANGE_LIGHT = 0xfffebc34; // RGB 254 : 188 : 52
        public static final int BIXI_YELLOW = 0xfffffc4a; // RGB 255, 252, 74

        public static final int BIXI_GREEN_LIGHT = 0xffb7fa49; // RGB 183, 250, 73
        public static final int BIXI_GREEN = 0xff02f948; // RGB 2, 249, 72
        public static final int BIXI_CYAN = 0xff04fba6; // RGB 4, 251, 166
        public static final int BIXI_BLUE_LIGHT = 0xff01acfa; // RGB 1, 172, 250
        public static final int BIXI_BLUE = 0xff0430f6; // RGB 4, 48, 246

        /**
         * The default is blue in both forms, taken from different sources: the array repeats
         * BIXI_BLUE_ARR's 0, 0, 140, while BIXI_DEFAULT_COLOR aliases BIXI_BLUE, which unpacks to
         * 4, 48, 246.
         */
        public static final int[] BIXI_DEFAULT_COLOR_ARR = new int[]{0, 0, 140};
        public static final int BIXI_DEFAULT_COLOR = BIXI_BLUE;
    }

    /***************************
     * CONSTANTS
     ************************/
    // SHAREDPREFERENCE KEYS
    public static final String BOSE_PREF = "BOSE_PREF";

    /**
     * From here on, each key's value equals its constant's name, so editing a value means data
     * saved under the old string is no longer found under the new one.
     */
    public static final String BOSE_ID = "BOSE_ID";

    /**
     * The HUE_LIGHT and LFX_LIGHT groups each add three numbered slot keys plus a _CURRENT key.
     */
    public static final String HUE_LIGHT = "HUE_LIGHT";
    public static final String LFX_LIGHT = "LFX_LIGHT";

    // HUE_LIGHT
    public static final String HUE_LIGHT_1 = "HUE_LIGHT_1";
    public static final String HUE_LIGHT_2 = "HUE_LIGHT_2";
    public static final String HUE_LIGHT_3 = "HUE_LIGHT_3";
    public static final String HUE_LIGHT_CURRENT = "HUE_LIGHT_CURRENT";

    // LFX_LIGHT
    public static final String LFX_LIGHT_1 = "LFX_LIGHT_1";
    public static final String LFX_LIGHT_2 = "LFX_LIGHT_2";
    public static final String LFX_LIGHT_3 = "LFX_LIGHT_3";
    public static final String LFX_LIGHT_CURRENT = "LFX_LIGHT_CURRENT";

    public static final String IS_DEBUG_MODE = "IS_DEBUG_MODE";

    /**
     * PREFERENCE
     */
    public static final String PREF_PROFILE_USER = "PREF_PROFILE_USER";

    // ACTIONS
    public static final String PREF_PARAM_ACTION_LEFT_RIGHT = "PREF_PARAM_ACTION_LEFT_RIGHT";
    /**
     * One action key per two-way swipe direction; the Hue and HTTP groups reuse these direction
     * suffixes, while the phone group is keyed by single sides instead.
     */
    public static final String PREF_PARAM_ACTION_RIGHT_LEFT = "PREF_PARAM_ACTION_RIGHT_LEFT";
    public static final String PREF_PARAM_ACTION_BOTTOM_TOP = "PREF_PARAM_ACTION_BOTTOM_TOP";
    public static final String PREF_PARAM_ACTION_TOP_BOTTOM = "PREF_PARAM_ACTION_TOP_BOTTOM";

    // HUE_LIGHT
    public static final String PREF_HUE_LEFT_RIGHT = "PREF_HUE_LEFT_RIGHT";
    /**
     * Each Hue direction has a base key plus _PROGRESS and _COLOR variants. This group covers
     * left-right, right-left and bottom-top.
     */
    public static final String PREF_HUE_LEFT_RIGHT_PROGRESS = "PREF_HUE_LEFT_RIGHT_PROGRESS";
    public static final String PREF_HUE_LEFT_RIGHT_COLOR = "PREF_HUE_LEFT_RIGHT_COLOR";

    public static final String PREF_HUE_RIGHT_LEFT = "PREF_HUE_RIGHT_LEFT";
    public static final String PREF_HUE_RIGHT_LEFT_PROGRESS = "PREF_HUE_RIGHT_LEFT_PROGRESS";
    public static final String PREF_HUE_RIGHT_LEFT_COLOR = "PREF_HUE_RIGHT_LEFT_COLOR";

    public static final String PREF_HUE_BOTTOM_TOP = "PREF_HUE_BOTTOM_TOP";
    public static final String PREF_HUE_BOTTOM_TOP_PROGRESS = "PREF_HUE_BOTTOM_TOP_PROGRESS";
    public static final String PREF_HUE_BOTTOM_TOP_COLOR = "PREF_HUE_BOTTOM_TOP_COLOR";

    //PHONE
    public static final String PREF_PARAM_PHONE_LEFT = "PREF_PARAM_PHONE_LEFT";
    /**
     * Phone settings come as PHONE, MESSAGE and CONTACT triples for each of the four sides, twelve
     * keys in all.
     */
    public static final String PREF_PARAM_MESSAGE_LEFT = "PREF_PARAM_MESSAGE_LEFT";
    public static final String PREF_PARAM_CONTACT_LEFT = "PREF_PARAM_CONTACT_LEFT";

    public static final String PREF_PARAM_PHONE_RIGHT = "PREF_PARAM_PHONE_RIGHT";
    public static final String PREF_PARAM_MESSAGE_RIGHT = "PREF_PARAM_MESSAGE_RIGHT";
    public static final String PREF_PARAM_CONTACT_RIGHT = "PREF_PARAM_CONTACT_RIGHT";

    public static final String PREF_PARAM_PHONE_TOP = "PREF_PARAM_PHONE_TOP";
    public static final String PREF_PARAM_MESSAGE_TOP = "PREF_PARAM_MESSAGE_TOP";
    public static final String PREF_PARAM_CONTACT_TOP = "PREF_PARAM_CONTACT_TOP";

    public static final String PREF_PARAM_PHONE_BOTTOM = "PREF_PARAM_PHONE_BOTTOM";
    public static final String PREF_PARAM_MESSAGE_BOTTOM = "PREF_PARAM_MESSAGE_BOTTOM";
    public static final String PREF_PARAM_CONTACT_BOTTOM = "PREF_PARAM_CONTACT_BOTTOM";

    //HTTP
    public static final String PREF_PARAM_HTTP_METHODE_RIGHT_LEFT = "PREF_PARAM_HTTP_METHODE_RIGHT_LEFT";
    /**
     * HTTP settings come as METHODE, VALUESMAP and URI triples for each of the four two-way
     * directions, twelve keys in all.
     */
    public static final String PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT = "PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT";
    public static final String PREF_PARAM_HTTP_URI_RIGHT_LEFT = "PREF_PARAM_HTTP_URI_RIGHT_LEFT";

    public static final String PREF_PARAM_HTTP_METHODE_LEFT_RIGHT = "PREF_PARAM_HTTP_METHODE_LEFT_RIGHT";
    public static final String PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT = "PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT";
    public static final String PREF_PARAM_HTTP_URI_LEFT_RIGHT = "PREF_PARAM_HTTP_URI_LEFT_RIGHT";

    public static final String PREF_PARAM_HTTP_METHODE_TOP_BOTTOM = "PREF_PARAM_HTTP_METHODE_TOP_BOTTOM";
    public static final String PREF_PARAM_HTTP_VALUESMAP_TOP_BOTTOM = "PREF_PARAM_HTTP_VALUESMAP_TOP_BOTTOM";
    public static final String PREF_PARAM_HTTP_URI_TOP_BOTTOM = "PREF_PARAM_HTTP_URI_TOP_BOTTOM";

    public static final String PREF_PARAM_HTTP_METHODE_BOTTOM_TOP = "PREF_PARAM_HTTP_METHODE_BOTTOM_TOP";
    public static final String PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP = "PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP";
    public static final String PREF_PARAM_HTTP_URI_BOTTOM_TOP = "PREF_PARAM_HTTP_URI_BOTTOM_TOP";




    /*
    BIXI GESTURE ACTIONS
     */
    public static final int GESTURE_LEFT_RIGHT = 3;
    /**
     * The two-way gesture codes are 1 to 4 and each is distinct, but they do not follow
     * declaration order: LEFT_RIGHT is 3 and BOTTOM_TOP is 1.
     */
    public static final int GESTURE_RIGHT_LEFT = 2;
    public static final int GESTURE_BOTTOM_TOP = 1;
    public static final int GESTURE_TOP_BOTTOM = 4;

    /**
     * These single-side codes, 0 to 3, have no public modifier, so only code in
     * com.belbetra.bixi.utils can reach them. They overlap the two-way codes: 1 is GESTURE_RIGHT
     * here but GESTURE_BOTTOM_TOP above, and 2 is GESTURE_BOTTOM here but GESTURE_RIGHT_LEFT
     * above, so the two sets cannot be compared with each other.
     */
    static final int GESTURE_LEFT = 0;
    static final int GESTURE_RIGHT = 1;
    static final int GESTURE_BOTTOM = 2;
    static final int GESTURE_TOP = 3;

}

/*
 * Collects Bluetooth LE UUID strings for standard and device-specific GATT services and
 * characteristics, plus hex strings for gesture values, as public static fields. When the class
 * loads, a static block fills a private map from a few of these UUIDs to readable names. lookup
 * reads that map and falls back to the caller's default for any UUID that was not registered.
 */
package com.belbetra.bixi.utils;

import java.util.HashMap;

public class BixiGattAttributes {
    /**
     * Keys are lowercase UUID strings matched by exact String equality, so an uppercase form of
     * the same UUID misses and gets the default.
     */
    private static HashMap<String, String> attributes = new HashMap<String, String>();
    /**
     * The static block copies these fields' values into the map at class load, so reassigning a
     * non-final field later does not re-key the map.
     */
    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    /**
     * Standard 16-bit UUIDs are written in full inside the Bluetooth base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb; here xxxx is 2902.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static String GENERIC_ATTRIBUTE_SERVICE = "00001801-0000-1000-8000-00805f9b34fb";
    public static String GENERIC_ACCESS_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";
    public static String HUMAN_INTERFACE_SERVICE = "00001812-0000-1000-8000-00805f9b34fb";
    /**
     * The device service and its four characteristics share every digit up to -4ba4 and differ
     * only in the final eight hex digits.
     */
    public static String SERVICE_BIXI = "deadbeef-8165-c341-9aeb-4ba40df63ace";
    /**
     * The four OTA characteristics share SERVICE_OTA's tail from -11e3 onward.
     */
    public static String SERVICE_OTA = "8a97f7c0-8506-11e3-baa7-0800200c9a66";

    public static String BIXI_EXTERNAL_CHAR = "deadbeef-8165-c341-9aeb-4ba41d824a16";
    public static String BIXI_GESTURE_CHAR = "deadbeef-8165-c341-9aeb-4ba47ebded8e";
    public static String BIXI_DEBUG_CHAR = "deadbeef-8165-c341-9aeb-4ba468b48ff0";
    public static String BIXI_INTERNAL_CMD_CHAR = "deadbeef-8165-c341-9aeb-4ba4c31f84a3";

    public static final String BATTERY_CCC_UUID = "00002a19-0000-1000-8000-00805f9b34fb";

    //OTA MODE GATT
    public static String OTA_SIZE_MEMORY_CHAR = "122e8cc0-8508-11e3-baa7-0800200c9a66";
    public static String OTA_BEGIN_ADDRESS_CHAR = "210f99f0-8508-11e3-baa7-0800200c9a66";
    public static String OTA_UPDATE_CHAR = "2691aa80-8508-11e3-baa7-0800200c9a66";
    public static String OTA_ACQUITTAL_CHAR = "2bdc5760-8508-11e3-baa7-0800200c9a66";

    public static String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";

    public static String SCAN_PARAMETERS = "00001813-0000-1000-8000-00805f9b34fb";

    static {
        // Sample Services.
        attributes.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        // Sample Characteristics.
        attributes.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");

        attributes.put(GENERIC_ATTRIBUTE_SERVICE, "GENERIC ATTRIBUTE SERVICE");

        attributes.put(GENERIC_ACCESS_SERVICE, "GENERIC ACCESS SERVICE");
        attributes.put(HUMAN_INTERFACE_SERVICE, "HUMAN INTERFACE SERVICE");

        attributes.put(BATTERY_SERVICE, "BATTERY SERVICE");

        attributes.put(SCAN_PARAMETERS, "SCAN PARAMETERS");
    }

    /**
     * A null uuid also yields defaultName, because HashMap.get(null) returns null when no null key
     * is stored. UUIDs never put in the static block, such as SERVICE_BIXI or the OTA ones, always
     * return the default.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }

    //DOWN UP
    public static String UP_VALUE = "0000000001";
    /**
     * UP_VALUE and UP_DOWN_VALUE hold the same ten-character string, while DOWN_VALUE is twelve
     * characters.
     */
    public static String UP_DOWN_VALUE = "0000000001";
    public static String DOWN_VALUE = "000000000001";
    /*
    BIXI GESTURE VALUES
     */
    public static String L2R_VALUE = "010000000000";
    /**
     * Read as pairs of hex digits, each of the four directional values is six pairs with a single
     * 01 pair, at position 1, 2, 3 or 4 for L2R, R2L, T2B and B2T.
     */
    public static String R2L_VALUE = "000100000000";
    public static String T2B_VALUE = "000001000000";
    public static String B2T_VALUE = "000000010000";
    public static String DT_VALUE = "A5A5A5A5A5A5";
    /**
     * Each CALL value is the matching gesture value prefixed with 07; for example, L2R_CALL_VALUE
     * is 07 followed by 010000000000.
     */
    public static String L2R_CALL_VALUE = "07010000000000";
    public static String R2L_CALL_VALUE = "07000100000000";
    public static String T2B_CALL_VALUE = "07000001000000";
    public static String B2T_CALL_VALUE = "07000000010000";
}

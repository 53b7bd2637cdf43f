/*
 * Global switches and timer values for BLE debugging. The DEBUG_ flags turn on extra logging, such
 * as the RSSI and battery logs in the broadcast helper.
 */
package com.belbetra.bixi.service;

public class DebugBLE {
    static final boolean DEBUG_BLE = true;

    /////////////__DEBUG_BLE_RSSI__///////////
    public static boolean DEBUG_RSSI = false;
    public static int TIMER_RSSI = 150;

    ////////////__DEBUG_BLE_BATTERY__///////////
    public static boolean DEBUG_BATTERIE = false;
    public static int TIMER_BATTERIE = 1;

    public static boolean DEBUG_OTA = false;

    public static boolean DEBUG_ORCHESTRATOR = true;

    public static boolean AUTO_CONNECT = true;

}

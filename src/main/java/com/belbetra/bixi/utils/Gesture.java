/*
 * Eleven-character string constants for gesture values: four swipes outward from the center, a
 * linear end marker and a double tap.
 */
package com.belbetra.bixi.utils;

/**
 * Gesture class is used to store gesture values.
 */
public class Gesture {

    public static final String LINEAR_END = "00000000000";
    public static final String CENTER_TO_LEFT = "00010000000";
    public static final String CENTER_TO_RIGHT = "01000000000";
    public static final String CENTER_TO_TOP = "00000001000";
    public static final String CENTER_TO_BOTTOM = "00000100000";
    public static final String DOUBLE_TAP = "A5A5A5A5A5A";


}

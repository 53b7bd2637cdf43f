/*
 * Lists playback states as constants, plus a value for an invalid status.
 */
package com.belbetra.bixi.bose.bean;

public enum PlayState {
    PLAY_STATE,
    PAUSE_STATE,
    STOP_STATE,
    BUFFERING_STATE,
    INVALID_PLAY_STATUS,
}

/*
 * Names the two states a key can be in: press and release.
 */
package com.belbetra.bixi.bose.bean;

public enum KeyState {
    press,
    release
}

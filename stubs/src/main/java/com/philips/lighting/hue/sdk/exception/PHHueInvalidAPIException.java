package com.philips.lighting.hue.sdk.exception;

/**
 * Stand-in for the Philips Hue SDK's PHHueInvalidAPIException: a call the bridge's API version
 * does not offer.
 */
public class PHHueInvalidAPIException extends Exception {

    public PHHueInvalidAPIException(String message) {
        super(message);
    }
}

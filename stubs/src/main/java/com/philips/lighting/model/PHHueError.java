package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHHueError: an error code and message from the bridge.
 */
public class PHHueError {

    private final int code;
    private final String message;

    public PHHueError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHHueError: an error the bridge reports, with its message.
 */
public class PHHueError {

    private final String message;

    public PHHueError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHHueParsingError: a bridge answer the SDK could not read.
 * The in-process bridge stand-in answers with objects, so none is ever reported.
 */
public class PHHueParsingError extends PHHueError {

    public PHHueParsingError(int code, String message) {
        super(code, message);
    }
}

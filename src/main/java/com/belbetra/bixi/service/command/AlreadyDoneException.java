/*
 * Thrown by execute when internal reports the work already done.
 */
package com.belbetra.bixi.service.command;

public class AlreadyDoneException extends Exception {
}

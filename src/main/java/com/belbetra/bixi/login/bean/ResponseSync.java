package com.belbetra.bixi.login.bean;

/**
 * Reply of "app/push/sync". Any JSON object is accepted; the app only looks at the HTTP status.
 */
public class ResponseSync {
}

/*
 * Callback that signals listeners to refresh their device list.
 */
package com.belbetra.bixi.bose.callback;

public interface UpdateDeviceListCallback {

    public void update();
}

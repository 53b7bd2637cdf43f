/*
 * Generic store that discovered devices are added to and read from.
 */
package com.belbetra.bixi.bose.discovery;

import java.util.List;

public interface DeviceHandler<T> {

    public List<T> getDevices();

    public void addDevice(T device);

}

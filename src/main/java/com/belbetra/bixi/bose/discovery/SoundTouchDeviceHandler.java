package com.belbetra.bixi.bose.discovery;

import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.callback.UpdateDeviceListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the speakers found by the discoverers, one per IP address, and tells the callback after
 * each new one. Used from the main thread.
 */
public class SoundTouchDeviceHandler implements DeviceHandler<SoundTouch> {

    private final List<SoundTouch> devices = new ArrayList<>();
    private final UpdateDeviceListCallback callback;

    public SoundTouchDeviceHandler(UpdateDeviceListCallback callback) {
        this.callback = callback;
    }

    @Override
    public List<SoundTouch> getDevices() {
        return devices;
    }

    @Override
    public void addDevice(SoundTouch device) {
        for (SoundTouch known : devices) {
            if (known.ip.equals(device.ip)) {
                return;
            }
        }
        devices.add(device);
        callback.update();
    }
}

/*
 * Holds the per-device Bluetooth LE state: the device address, five GATT characteristics, the live
 * connection, an orchestrator and a profile flag. It is Parcelable, but only the address and the
 * five characteristics cross the parcel.
 */
package com.belbetra.bixi.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.bixi.service.command.BLEOrchestrator;

public class GattCharacteristicHelper implements Parcelable {
    public String address;
    BluetoothGattCharacteristic cccDebug = null;
    BluetoothGattCharacteristic cccWrite = null;
    BluetoothGattCharacteristic cccGesture = null;
    BluetoothGattCharacteristic cccBattery = null;
    BluetoothGattCharacteristic cccInternal = null;
    BluetoothGatt bluetoothGatt = null;
    BLEOrchestrator bleOrchestrator = null;
    boolean isGetProfile = false;

    /**
     * Package-private; every field starts null or false until the owning code fills it in.
     */
    GattCharacteristicHelper() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. isGetProfile, the GATT
     * connection and the orchestrator are not parcelled, so a recreated instance starts with false
     * and nulls.
     */
    protected GattCharacteristicHelper(Parcel in) {
        address = in.readString();
        cccDebug = (BluetoothGattCharacteristic) in.readValue(BluetoothGattCharacteristic.class.getClassLoader());
        cccWrite = (BluetoothGattCharacteristic) in.readValue(BluetoothGattCharacteristic.class.getClassLoader());
        cccGesture = (BluetoothGattCharacteristic) in.readValue(BluetoothGattCharacteristic.class.getClassLoader());
        cccBattery = (BluetoothGattCharacteristic) in.readValue(BluetoothGattCharacteristic.class.getClassLoader());
        cccInternal = (BluetoothGattCharacteristic) in.readValue(BluetoothGattCharacteristic.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        // writeValue accepts null, so a characteristic that was never set comes back as null
        // rather than failing.
        dest.writeValue(cccDebug);
        dest.writeValue(cccWrite);
        dest.writeValue(cccGesture);
        dest.writeValue(cccBattery);
        dest.writeValue(cccInternal);
    }

    /**
     * Parcelable requires this creator to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<GattCharacteristicHelper> CREATOR = new Creator<GattCharacteristicHelper>() {
        @Override
        public GattCharacteristicHelper createFromParcel(Parcel in) {
            return new GattCharacteristicHelper(in);
        }

        @Override
        public GattCharacteristicHelper[] newArray(int size) {
            return new GattCharacteristicHelper[size];
        }
    };
}

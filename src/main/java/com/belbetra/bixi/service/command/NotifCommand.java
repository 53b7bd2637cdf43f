package com.belbetra.bixi.service.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.belbetra.bixi.service.DebugBLE;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.ConvertionUtils;

import java.util.Arrays;
import java.util.UUID;

/**
 * Turns notifications for mCcc on or off by setting the local flag and then writing the client
 * characteristic configuration descriptor.
 */
public class NotifCommand extends ABLECommand {
	private static final String LOG_TAG = NotifCommand.class.getSimpleName();
	private final boolean enabled;
	/** Set once this command has written the descriptor, whose local value it then holds. */
	private boolean written = false;

	public NotifCommand(BluetoothGattCharacteristic ccc, boolean enabled) {
		super(ccc);
		this.enabled = enabled;
	}

	@Override
	public boolean internal(BluetoothGatt gatt) {
		boolean alreadyDone = false;

		// With no gatt nothing is sent and false is returned, so this attempt simply counts toward
		// NB_MAX_RETRY.
		if (gatt == null) {
			Log.e(LOG_TAG, "Notification CCC - BluetoothAdapter not initialized uuid=" + (mCcc == null ? "null" : mCcc.getUuid()));
		} else {
			// set the local notification state
			gatt.setCharacteristicNotification(mCcc, this.enabled);
			BluetoothGattDescriptor descriptor = mCcc.getDescriptor(UUID.fromString(BixiGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));

			// If descritptor is NULL, something is bad here
			if (descriptor != null) {
				// First retrieve the actual value of the client characteristic config descriptor
				byte[] descriptorVal = descriptor.getValue();
				byte[] wantedVal = this.enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

				if (DebugBLE.DEBUG_ORCHESTRATOR) {
					Log.d(LOG_TAG, "Before setting notification for ccc = " + (descriptorVal == null ? "null" : ConvertionUtils.byteArrayToHexString(descriptorVal, true)));
					Log.d(LOG_TAG, "test arrays " + (descriptorVal == null ? "null" : ConvertionUtils.byteArrayToHexString(descriptorVal, true)) + " == "
							+ ConvertionUtils.byteArrayToHexString(wantedVal, true));
				}

				// check if the descriptor is already set
				if (!written && Arrays.equals(descriptorVal, wantedVal)) {
					if (DebugBLE.DEBUG_ORCHESTRATOR)
						Log.d(LOG_TAG, "Notification is already set for this ccc");
					// getValue returns the locally held value, and null never equals the wanted
					// value. setValue below updates that local value, so an attempt after an
					// unconfirmed write of this command writes again instead of ending here.
					alreadyDone = true;
				} else {
					// else, setting descriptor
					boolean result = descriptor.setValue(wantedVal);
					// Failures are only logged, not returned. The orchestrator keeps retrying
					// until a dequeue or NB_MAX_RETRY.
					boolean isWritten = gatt.writeDescriptor(descriptor);
					written = true;
					if (result && isWritten) {
						if (DebugBLE.DEBUG_ORCHESTRATOR)
							Log.i(LOG_TAG, "Success setting notification for ccc = " + (mCcc == null ? "null" : mCcc.getUuid()));
					} else {
						Log.e(LOG_TAG, "Error setting notification for ccc = " + (mCcc == null ? "null" : mCcc.getUuid()));
					}

					if (DebugBLE.DEBUG_ORCHESTRATOR)
						Log.i(LOG_TAG, "setCharacteristicNotification Descriptor setValue=" + result + " write=" + isWritten);
				}
			} else {
				Log.e(LOG_TAG, "Descriptor is NULL, something wrong here");
			}
		}

		return alreadyDone;
	}

	@Override
	public String debugInfo() {
		return "NotifCommand for " + ((mCcc == null || mCcc.getUuid() == null) ? "null" : mCcc.getUuid().toString()) + " enable:" + this.enabled;
	}

	/**
	 * The already-set check needs gatt and the descriptor, so it runs in internal and is reported
	 * through AlreadyDoneException.
	 */
	@Override
	public boolean isAlreadyDone() {
		return false;
	}
}

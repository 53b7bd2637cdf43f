/*
 * Writes mData to a characteristic looked up again through the GATT connection on each attempt,
 * using mCcc's service and characteristic UUIDs; like the read command, it never reports already
 * done.
 */
package com.belbetra.bixi.service.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.belbetra.bixi.service.DebugBLE;
import com.belbetra.bixi.utils.ConvertionUtils;

public class WriteCommand extends ABLECommand {
	private static final String LOG_TAG = WriteCommand.class.getSimpleName();
	/**
	 * The array is held as passed and set on the looked-up characteristic at each attempt.
	 */
	private byte[] mData;

	public WriteCommand(BluetoothGattCharacteristic ccc, byte[] data) {
		super(ccc);

		this.mData = data;
	}

	@Override
	public boolean internal(BluetoothGatt gatt) {
		boolean alreadyDone = false;

		// retrieve a fresh characteristic from the gatt service before writing
		if (this.mCcc != null) {
			BluetoothGattCharacteristic mCH = null;
			// A null gatt gives a null service here, so the lookup is skipped and the gatt check
			// below logs it.
			BluetoothGattService mSVC = gatt != null ? gatt.getService(mCcc.getService().getUuid()) : null;
			if (mSVC != null) {
				mCH = mSVC.getCharacteristic(mCcc.getUuid());
			}

			if (gatt == null) {
				Log.e(LOG_TAG, "Writing CCC - BluetoothAdapter not initialized uuid=" + (mCH == null ? "null" : mCH.getUuid()));
			} else if (mSVC == null || mCH == null) {
				Log.e(LOG_TAG, "Writing CCC - can't retrieve the ccc ");
			} else {
				// write data
				boolean setValue = mCH.setValue(mData);
				// Both results are only logged; a failed write still returns false, so the attempt
				// counts toward the retry limit.
				boolean isWritten = gatt.writeCharacteristic(mCH);
				if (DebugBLE.DEBUG_ORCHESTRATOR)
					Log.d(LOG_TAG, "Writing CCC isWritten=" + isWritten + " setValue=" + setValue + " uuid=" + (mCH == null ? "null" : mCH.getUuid()));
			}
		}

		return alreadyDone;
	}

	@Override
	public String debugInfo() {
		return "WriteCommand for " + ((mCcc == null || mCcc.getUuid() == null) ? "null" : mCcc.getUuid().toString()) + " data="
				+ ConvertionUtils.byteArrayToHexString(this.mData, true);
	}
}

/*
 * A command that asks the GATT connection to read mCcc on each attempt and never reports the work
 * as already done.
 */
package com.belbetra.bixi.service.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belbetra.bixi.service.DebugBLE;

public class ReadCommand extends ABLECommand {
	private static final String LOG_TAG = ReadCommand.class.getSimpleName();

	public ReadCommand(BluetoothGattCharacteristic ccc) {
		super(ccc);
	}

	@Override
	public boolean internal(BluetoothGatt gatt) {
		boolean alreadyDone = false;

		if (gatt == null) {
			Log.e(LOG_TAG, "ReadCommand CCC - BluetoothAdapter not initialized uuid=" + (mCcc == null ? "null" : mCcc.getUuid()));
		} else {
			// The boolean only says whether the request was started; a false result is just logged
			// and the attempt still counts, so the retry loop may call this again.
			boolean result = gatt.readCharacteristic(mCcc);

			if (DebugBLE.DEBUG_ORCHESTRATOR)
				Log.d(LOG_TAG, "Reading ccc=" + (mCcc == null ? "null" : mCcc.getUuid()) + " result=" + result);
		}

		return alreadyDone;
	}

	@Override
	public String debugInfo() {
		return "ReadCommand for " + ((mCcc == null || mCcc.getUuid() == null) ? "null" : mCcc.getUuid().toString());
	}
}

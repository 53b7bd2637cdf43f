/*
 * Base for queued GATT commands: a subclass issues one request in internal, execute counts the
 * attempt and then pauses TIMEOUT milliseconds, and success is recorded only through
 * makeItSuccess.
 */
package com.belbetra.bixi.service.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class ABLECommand {
	public static int NB_MAX_RETRY = 3;
	public static long TIMEOUT = 300;

	protected BluetoothGattCharacteristic mCcc;
	private long time;
	private int nbRetry;
	private boolean isSuccess;

	public ABLECommand(BluetoothGattCharacteristic ccc) {
		mCcc = ccc;
		this.time = System.currentTimeMillis();
		this.nbRetry = 0;
		this.isSuccess = false;
	}

	/**
	 * Age is measured from construction, not from the last attempt.
	 */
	public boolean isTimeout() {
		return (System.currentTimeMillis() - time) > TIMEOUT;
	}

	public void makeItSuccess() {
		this.isSuccess = true;
	}

	public boolean isSuccess() {
		return this.isSuccess;
	}

	public boolean isAlreadyDone() {
		return false;
	}

	public int execute(BluetoothGatt gatt) throws AlreadyDoneException {

		// Counted before internal runs, so the first call returns 1; a true result throws and
		// skips the pause.
		nbRetry++;
		boolean alreadyDone = internal(gatt);
		if (alreadyDone)
			throw new AlreadyDoneException();

		
		try {
			// a little sleep between attempts
			Thread.sleep(TIMEOUT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return nbRetry;
	}

	public abstract boolean internal(BluetoothGatt gatt);

	public abstract String debugInfo();
}

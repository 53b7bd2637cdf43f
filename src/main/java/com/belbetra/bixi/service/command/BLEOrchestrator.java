package com.belbetra.bixi.service.command;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belbetra.bixi.service.DebugBLE;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Runs GATT commands one at a time, in queue order. A single executor thread runs them, and a
 * one-permit lock keeps the next command from starting until the current one is dequeued.
 */
public class BLEOrchestrator {

	// static
	private static final String LOG_TAG = BLEOrchestrator.class.getSimpleName();

	// orchestrator interface
	public interface BLEOrchestratorCallBack {
		public void onCommandSuccess(ABLECommand command);

		public void onCommandError(BluetoothGatt gatt, ABLECommand command);
	}

	// command queue
	LinkedList<ABLECommand> mCommandQueue = new LinkedList<ABLECommand>();
	Executor mCommandExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Fair, one permit. It is taken at the start of every run and released only in dequeueCommand,
	 * when it pops a command.
	 */
	Semaphore mCommandLock = new Semaphore(1, true);

	private final BluetoothGatt gatt;
	private final BLEOrchestratorCallBack callBack;

	public BLEOrchestrator(BluetoothGatt gatt, BLEOrchestratorCallBack callBack) {
		this.gatt = gatt;
		this.callBack = callBack;
	}

	public void queueCommand(ABLECommand command) {
		// enqueue command
		synchronized (mCommandQueue) {
			this.mCommandQueue.add(command);
			if (DebugBLE.DEBUG_ORCHESTRATOR) {
				Log.d(LOG_TAG, "queue - Commands in queue=" + mCommandQueue.size());
				Log.d(LOG_TAG, "queue - Commands in queue=" + command.mCcc.getUuid().toString());
			}

			// create the execution runnable & run it
			ExecuteCommandRunnable runnable = new ExecuteCommandRunnable(command);
			mCommandExecutor.execute(runnable);
		}
	}

	/**
	 * Pops the queue head whatever ccc is passed, marks it successful and releases the lock for
	 * the next command. Whoever observes a command's success must call this. A UUID mismatch is
	 * only logged. An empty queue has no command holding the lock, so nothing is released.
	 */
	public void dequeueCommand(BluetoothGattCharacteristic ccc) {
		synchronized (mCommandQueue) {
			if (this.mCommandQueue.size() > 0) {
				ABLECommand pop = mCommandQueue.pop();
				pop.makeItSuccess();

				if (ccc != null) {
					if (DebugBLE.DEBUG_ORCHESTRATOR)
						Log.d(LOG_TAG,
								"dequeue - Commands in queue=" + mCommandQueue.size() + " pop=" + pop.mCcc.getUuid()
										+ " == " + ccc.getUuid());

					if (!pop.mCcc.getUuid().toString().equals(ccc.getUuid().toString())) {
						Log.e(LOG_TAG, "incoherence  dequeue command !!!!");
					}
				} else {
					Log.e(LOG_TAG, "dequeueCommand - Erreur dequeue command, ccc is null");
				}

				mCommandLock.release();
			} else {
				Log.e(LOG_TAG, "dequeue an empty queue...");
			}
		}
	}

	class ExecuteCommandRunnable implements Runnable {
		ABLECommand mCommand;

		public ExecuteCommandRunnable(ABLECommand command) {
			this.mCommand = command;
		}

		@Override
		public void run() {
			int nbRetry = 0;
			// Blocks the executor thread until the previous command has been dequeued.
			mCommandLock.acquireUninterruptibly();

			// cancel if command is already done for this (like when the value
			// is already set)
			try {
				if (mCommand.isAlreadyDone()) {
					Log.d(LOG_TAG, "unqueue because already done : " + mCommand.debugInfo());
					dequeueCommand(this.mCommand.mCcc);
					return;
				}

				// retry the command up to NB_MAX_RETRY times
				do {
					if (gatt != null) {
						BluetoothDevice device = gatt.getDevice();
						if(device == null){
							Log.e(LOG_TAG, "ExecuteCommandRunnable : No device connected...");
						} else {
							if (DebugBLE.DEBUG_ORCHESTRATOR) {
								int bondState = device.getBondState();
								String resBondState = "unknown";
								if(bondState == BluetoothDevice.BOND_NONE) {
									resBondState = "BOND_NONE";
								} else if(bondState == BluetoothDevice.BOND_BONDING) {
									resBondState = "BOND_BONDING";
								} else if(bondState == BluetoothDevice.BOND_BONDED){
									resBondState = "BOND_BONDED";
								}
								Log.e(LOG_TAG, "ExecuteCommandRunnable : BondState = " + resBondState);
							}
						}
					} else {
						Log.e(LOG_TAG, "ExecuteCommandRunnable : gatt is null");
					}

					// run it!!!!
					nbRetry = this.mCommand.execute(gatt);
					if (this.mCommand != null && this.mCommand.mCcc != null) {
						if (DebugBLE.DEBUG_ORCHESTRATOR)
							Log.d(LOG_TAG, "execute " + (this.mCommand.mCcc == null ? "null" : this.mCommand.mCcc.getUuid()) + " retry=" + nbRetry);
					} else {
						Log.e(LOG_TAG, "error on command...");
					}
				} while (!this.mCommand.isSuccess() && nbRetry < ABLECommand.NB_MAX_RETRY);

				// The failure path dequeues the command itself; otherwise the lock stays taken and
				// every later command waits forever.
				if (!this.mCommand.isSuccess()) {
					Log.d(LOG_TAG, "unqueue because failed : " + mCommand.debugInfo());
					dequeueCommand(this.mCommand.mCcc);
					if (callBack != null)
						callBack.onCommandError(gatt, mCommand);
				}
			} catch (AlreadyDoneException e) {
				Log.d(LOG_TAG, "unqueue because already done : " + mCommand.debugInfo());
				dequeueCommand(this.mCommand.mCcc);
			}
		}
	}

}

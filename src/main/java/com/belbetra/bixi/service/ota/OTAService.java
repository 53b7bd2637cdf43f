/*
 * Bound service that scans for bixis in OTA mode and pushes a firmware image to one of them,
 * reporting every step to the app as broadcasts matched by makeReceiverIntentFilter. A caller
 * binds, calls initialize, optionally findOTABixi, then connect with the image. From there each
 * GATT callback starts the next step: discovery, begin-address read, size write, notification
 * enable, then one UPDATE write per acknowledgement. The image, begin address and pending offset
 * are shared between callbacks and posted runnables on the main looper. Failure and the final
 * acknowledgement both disconnect, and the disconnect callback closes the GATT.
 */
package com.belbetra.bixi.service.ota;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.service.DebugBLE;
import com.belbetra.bixi.utils.BixiGattAttributes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Finds a bixi in OTA mode (advertised as "bixi_ota") and sends it a new firmware through the
 * characteristics of the OTA service. All numbers are uint32 little endian.
 * 1. Read BEGIN_ADDRESS: the address where the image starts.
 * 2. Write SIZE_MEMORY: the firmware length in bytes (the device refuses the write when it has
 *    not the room).
 * 3. Enable the notifications of ACQUITTAL.
 * 4. Write each block of at most BLOCK_SIZE bytes on UPDATE as its address (begin address +
 *    offset) followed by its bytes. ACQUITTAL notifies the address of the block received, then
 *    the next block is sent. The acknowledgement of the last block ends the update.
 */
public class OTAService extends Service {

    private final static String TAG = OTAService.class.getSimpleName();

    public final static String ACTION_BIXI_OTA_CONNECTED = "com.belbetra.bixi.service.ota.BIXI_OTA_CONNECTED";
    public final static String ACTION_BIXI_OTA_DISCONNECTED = "com.belbetra.bixi.service.ota.BIXI_OTA_DISCONNECTED";
    public final static String ACTION_BIXI_OTA_FOUND = "com.belbetra.bixi.service.ota.BIXI_OTA_FOUND";
    public final static String ACTION_READY_TO_UPDATE = "com.belbetra.bixi.service.ota.READY_TO_UPDATE";
    public final static String ACTION_DATA_AVAILABLE = "com.belbetra.bixi.service.ota.ACTION_DATA_AVAILABLE";
    public final static String ACTION_BIXI_OTA_PROGRESS = "com.belbetra.bixi.service.ota.BIXI_OTA_PROGRESS";
    public final static String ACTION_BIXI_OTA_FINISH = "com.belbetra.bixi.service.ota.BIXI_OTA_FINISH";
    public final static String ACTION_BIXI_OTA_ERROR = "com.belbetra.bixi.service.ota.BIXI_OTA_ERROR";

    public final static String EXTRA_DATA_BIXI_BEAN_LIST = "com.belbetra.bixi.EXTRA_DATA_BIXI_BEAN_LIST";
    public final static String PARAM_PROGRESS_OTA = "PARAM_PROGRESS_OTA";

    /** Length of the scan for a bixi in OTA mode. */
    private static final long SCAN_PERIOD = 10000;

    /** Firmware bytes sent in one UPDATE write. */
    private static final int BLOCK_SIZE = 16;

    public class LocalBinder extends Binder {
        public OTAService getService() {
            return OTAService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler that runs the scan timeout and the posted block sends; onDestroy removes
     * both runnables from it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mSizeMemoryChar, mBeginAddressChar, mUpdateChar, mAcquittalChar;

    private final ArrayList<BluetoothDevice> mFoundDevices = new ArrayList<>();
    /**
     * Lets findOTABixi ignore a second call while a scan is running and tells onDestroy whether a
     * scan still has to be stopped.
     */
    private boolean mScanning = false;

    /**
     * Whole image held in memory for the update; set to null on finish or failure, which makes
     * sendBlock and late acknowledgements do nothing.
     */
    private byte[] mFirmware;
    private long mBeginAddress;
    /** Offset of the block waiting for its acknowledgement. */
    private int mOffset;
    /**
     * Last percentage broadcast, so that each whole percent is sent at most once; it starts at -1
     * so the first computed value is always sent.
     */
    private int mLastProgress;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // A scan reports the same device many times, hence the address check. A device with no
            // name gives false, because the comparison starts from the literal.
            if ("bixi_ota".equalsIgnoreCase(device.getName()) && !isFound(device.getAddress())) {
                if (DebugBLE.DEBUG_OTA) Log.d(TAG, "onScanResult - bixi in OTA mode : " + device.getAddress());
                mFoundDevices.add(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed errorCode=" + errorCode);
        }
    };

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final Runnable mSendBlock = new Runnable() {
        @Override
        public void run() {
            sendBlock();
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (DebugBLE.DEBUG_OTA) Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_BIXI_OTA_CONNECTED));
                // Discovery must finish before the OTA characteristics can be looked up; the
                // result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent(ACTION_BIXI_OTA_DISCONNECTED));
                // Reached after the last acknowledgement and after fail, since both call
                // disconnect, so the GATT is released on every end of an update.
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(BixiGattAttributes.SERVICE_OTA));
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                fail("no OTA service, status=" + status);
                return;
            }
            mSizeMemoryChar = service.getCharacteristic(UUID.fromString(BixiGattAttributes.OTA_SIZE_MEMORY_CHAR));
            mBeginAddressChar = service.getCharacteristic(UUID.fromString(BixiGattAttributes.OTA_BEGIN_ADDRESS_CHAR));
            mUpdateChar = service.getCharacteristic(UUID.fromString(BixiGattAttributes.OTA_UPDATE_CHAR));
            mAcquittalChar = service.getCharacteristic(UUID.fromString(BixiGattAttributes.OTA_ACQUITTAL_CHAR));
            if (mSizeMemoryChar == null || mBeginAddressChar == null || mUpdateChar == null || mAcquittalChar == null) {
                fail("an OTA characteristic is missing");
                return;
            }
            sendBroadcast(new Intent(ACTION_READY_TO_UPDATE));
            // The begin address is needed before any block can be addressed, so the chain starts
            // with this read; the value arrives in onCharacteristicRead.
            gatt.readCharacteristic(mBeginAddressChar);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads of any other characteristic are not part of the update and are ignored.
            if (!characteristic.getUuid().equals(mBeginAddressChar.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            if (status != BluetoothGatt.GATT_SUCCESS || value == null || value.length < 4) {
                fail("begin address not read, status=" + status);
                return;
            }
            // For example, the bytes 00 10 00 00 give 4096; the value also feeds every block
            // header and acknowledgement check.
            mBeginAddress = readUint32(value);
            if (DebugBLE.DEBUG_OTA) Log.d(TAG, "begin address=" + mBeginAddress + " firmware size=" + mFirmware.length);
            mSizeMemoryChar.setValue(uint32(mFirmware.length));
            // A refusal of this write, for example when the image does not fit, arrives as a
            // failed status in onCharacteristicWrite and ends the update.
            gatt.writeCharacteristic(mSizeMemoryChar);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any refused write stops the update, including a block write on UPDATE. A successful
            // UPDATE write starts nothing here; the next block waits for the ACQUITTAL
            // notification.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("write refused on " + characteristic.getUuid() + ", status=" + status);
            } else if (characteristic.getUuid().equals(mSizeMemoryChar.getUuid())) {
                // Android needs both the local notification flag and the descriptor write before
                // the device will send notifications.
                gatt.setCharacteristicNotification(mAcquittalChar, true);
                BluetoothGattDescriptor descriptor = mAcquittalChar.getDescriptor(UUID.fromString(BixiGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                if (descriptor == null) {
                    fail("no notification descriptor on the acknowledgement");
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("acknowledgement notifications not enabled, status=" + status);
                return;
            }
            // Sending starts only once notifications are on, so that no acknowledgement can be
            // missed.
            mOffset = 0;
            mLastProgress = -1;
            sendBlock();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!characteristic.getUuid().equals(mAcquittalChar.getUuid()) || mFirmware == null) {
                return;
            }
            byte[] value = characteristic.getValue();
            // The acknowledgement must carry the address of the block just sent; with begin
            // address 4096 and offset 32 it must read 4128.
            if (value == null || value.length < 4 || readUint32(value) != mBeginAddress + mOffset) {
                fail("unexpected acknowledgement for offset " + mOffset);
                return;
            }
            // Clamped so that the last, shorter block ends exactly at the image length. With 40
            // bytes, offsets go 0, 16, 32, then 40.
            mOffset = Math.min(mOffset + BLOCK_SIZE, mFirmware.length);
            broadcastProgress();
            if (mOffset >= mFirmware.length) {
                Log.d(TAG, "OTA finished");
                // Cleared before the broadcast so that a repeated notification is ignored instead
                // of being read as a bad acknowledgement.
                mFirmware = null;
                sendBroadcast(new Intent(ACTION_BIXI_OTA_FINISH));
                gatt.disconnect();
            } else {
                // Posted, so that a device answering at once does not nest one call per block.
                mHandler.post(mSendBlock);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Without these removals a pending scan timeout or block send could run after the service
        // is gone.
        mHandler.removeCallbacks(mStopScan);
        mHandler.removeCallbacks(mSendBlock);
        if (mScanning) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            mScanning = false;
        }
        close();
        super.onDestroy();
    }

    /**
     * Filter with all eight actions this service broadcasts, for the receiver that follows an
     * update.
     */
    public static IntentFilter makeReceiverIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BIXI_OTA_CONNECTED);
        intentFilter.addAction(ACTION_BIXI_OTA_DISCONNECTED);
        intentFilter.addAction(ACTION_BIXI_OTA_FOUND);
        intentFilter.addAction(ACTION_READY_TO_UPDATE);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_BIXI_OTA_PROGRESS);
        intentFilter.addAction(ACTION_BIXI_OTA_FINISH);
        intentFilter.addAction(ACTION_BIXI_OTA_ERROR);
        return intentFilter;
    }

    /**
     * Gets the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "initialize - no Bluetooth adapter");
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Scans during SCAN_PERIOD, then broadcasts ACTION_BIXI_OTA_FOUND with the bixis in OTA mode.
     */
    public void findOTABixi() {
        if (mScanning) {
            return;
        }
        // Called before initialize, the adapter is still null. The scanner is null when Bluetooth
        // is off; broadcasting an empty list still gives the caller an answer.
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.e(TAG, "findOTABixi - Bluetooth is not available");
            broadcastFound();
            return;
        }
        // Each scan starts from an empty list, and the delayed stop reports whatever was found
        // during SCAN_PERIOD.
        mFoundDevices.clear();
        mScanning = true;
        scanner.startScan(mScanCallback);
        mHandler.postDelayed(mStopScan, SCAN_PERIOD);
    }

    private void stopScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanning = false;
        broadcastFound();
    }

    private void broadcastFound() {
        // Turns the found devices into BixiBean parcelables so that the receiver gets names and
        // addresses, not BluetoothDevice objects.
        ArrayList<BixiBean> bixiBeanList = new ArrayList<>();
        for (BluetoothDevice device : mFoundDevices) {
            BixiBean bixi = new BixiBean();
            bixi.bixiName = device.getName();
            bixi.bixiAddress = device.getAddress();
            bixiBeanList.add(bixi);
        }
        final Intent intent = new Intent(ACTION_BIXI_OTA_FOUND);
        intent.putParcelableArrayListExtra(EXTRA_DATA_BIXI_BEAN_LIST, bixiBeanList);
        sendBroadcast(intent);
    }

    private boolean isFound(String address) {
        for (BluetoothDevice device : mFoundDevices) {
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole firmware, then connects to the bixi in OTA mode; the update runs from the
     * GATT callbacks.
     */
    public void connect(String address, InputStream firmware, boolean autoConnect) {
        // The whole stream is copied in 4096-byte chunks before connecting, since the size must be
        // known for the SIZE_MEMORY write and blocks are cut by offset.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = firmware.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            firmware.close();
            mFirmware = buffer.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "connect - firmware not read : " + e.getMessage());
            sendBroadcast(new Intent(ACTION_BIXI_OTA_ERROR));
            return;
        }
        // Any earlier connection is closed first so that only one GATT uses mGattCallback at a
        // time.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        Log.d(TAG, "connect - " + address + " firmware size=" + mFirmware.length);
        mBluetoothGatt = device.connectGatt(this, autoConnect, mGattCallback);
    }

    private void sendBlock() {
        if (mBluetoothGatt == null || mFirmware == null) {
            return;
        }
        // Length is BLOCK_SIZE except for the tail; with a 40-byte image and offset 32 the last
        // block carries 8 bytes.
        int length = Math.min(BLOCK_SIZE, mFirmware.length - mOffset);
        // Block layout: 4-byte little-endian address, then the data. With begin address 4096 and
        // offset 16 the header holds 4112 and the block is 20 bytes long.
        byte[] block = ByteBuffer.allocate(4 + length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (mBeginAddress + mOffset))
                .put(Arrays.copyOfRange(mFirmware, mOffset, mOffset + length))
                .array();
        mUpdateChar.setValue(block);
        mBluetoothGatt.writeCharacteristic(mUpdateChar);
    }

    private void broadcastProgress() {
        // Multiplies in long so that 100 times a large offset cannot overflow an int; offset 16 of
        // 40 gives 40.
        int progress = (int) (100L * mOffset / mFirmware.length);
        if (progress != mLastProgress) {
            mLastProgress = progress;
            final Intent intent = new Intent(ACTION_BIXI_OTA_PROGRESS);
            intent.putExtra(PARAM_PROGRESS_OTA, (float) progress);
            sendBroadcast(intent);
        }
    }

    /**
     * Disconnecting instead of closing lets onConnectionStateChange broadcast the disconnection
     * and then close the GATT.
     */
    private void fail(String reason) {
        Log.e(TAG, "OTA error : " + reason);
        mFirmware = null;
        sendBroadcast(new Intent(ACTION_BIXI_OTA_ERROR));
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private static byte[] uint32(long value) {
        // The cast keeps the low 32 bits, which is all a uint32 field can hold.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value).array();
    }

    private static long readUint32(byte[] value) {
        // The mask undoes sign extension: bytes FF FF FF FF read as int -1 and become 4294967295.
        return ByteBuffer.wrap(value, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }
}

package com.belbetra.bixi.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.phone.MyPhoneStateListener;
import com.belbetra.bixi.service.command.ABLECommand;
import com.belbetra.bixi.service.command.BLEOrchestrator;
import com.belbetra.bixi.service.command.ReadCommand;
import com.belbetra.bixi.service.command.WriteCommand;
import com.belbetra.bixi.utils.AppStaticValues;
import com.belbetra.bixi.utils.BixiUtils;
import com.belbetra.bixi.utils.ConvertionUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started service that owns every connection to the bixis. Each request of BLEServiceCommander
 * arrives as an Intent action; the answers of the device come back through BLECallback, which
 * broadcasts them.
 *
 * Framing of the commands, all written through the BLEOrchestrator of the device:
 * - IC_* commands go to the INTERNAL_CMD characteristic, BC_* commands and REQ_SEND_COMMAND's raw
 *   bytes go to the EXTERNAL characteristic.
 * - A parameter follows its command in the same write: IC_SETPROL/IC_SETPROR + the profile bytes,
 *   IC_G_WAIT/IC_LED_LUM_S + one byte, IC_C_NAME/IC_SECRET + the UTF-8 bytes of the text.
 * - Travel mode writes IC_SHUT_ON, or IC_SHUT_OFF when the stored bixi is in travel mode.
 * - The LED is BC_LEDRON/BC_LEDROFF; REQ_BLINK_LED writes both in a row. Blinking the arrows writes
 *   the four arrow commands (BC_LEDRT, BC_LEDLT, BC_LEDUP, BC_LEDDN) ON, and OFF to stop.
 * - The tree has no OTA-mode command: OTA_MODE (one byte) is written to INTERNAL_CMD.
 */
public class BluetoothLeService extends Service implements BLEOrchestrator.BLEOrchestratorCallBack {

    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /** Length of a scan, after which the bixis found are broadcast. */
    private static final long SCAN_PERIOD = 10000;

    /** Command that puts the device into OTA mode (no command in the tree names it). */
    private static final String OTA_MODE = "0C";

    private BluetoothAdapter mBluetoothAdapter;
    private BixiBroadcastEmetter mBrEmetter;
    private FunctionHelper mFunctionHelper;
    /** Puts the calls that the phone gestures place or answer (IS_BIXI_CALL) on the speaker. */
    private MyPhoneStateListener mPhoneStateListener;

    /** Helper of each device by address, null until initCCCHelper. */
    private Map<String, GattCharacteristicHelper> mCCCHelper;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<BluetoothDevice> mFoundDevices = new ArrayList<>();
    private final Map<String, Integer> mFoundRssi = new ConcurrentHashMap<>();
    private boolean mScanning = false;
    private boolean mAutoConnect = false;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (BixiUtils.isABixi(device) && !isFound(device.getAddress())) {
                Log.d(TAG, "onScanResult - bixi found : " + device.getName() + " @=" + device.getAddress());
                mFoundDevices.add(device);
                mFoundRssi.put(device.getAddress(), result.getRssi());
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

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        mBrEmetter = new BixiBroadcastEmetter(this);
        mFunctionHelper = new FunctionHelper();
        initCCCHelper();
        mPhoneStateListener = new MyPhoneStateListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleRequest(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mHandler.removeCallbacks(mStopScan);
        if (mScanning) {
            BluetoothLeScanner scanner = getScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            mScanning = false;
        }
        for (String address : new ArrayList<>(mCCCHelper.keySet())) {
            close(address);
        }
        super.onDestroy();
    }

    private void handleRequest(Intent intent) {
        final String action = intent.getAction();
        final BixiBean bixi = intent.getParcelableExtra("PARAM_BIXI_EXTRA");
        final byte[] commandHex = intent.getByteArrayExtra("PARAM_COMMAND_HEX");
        Log.d(TAG, "handleRequest action=" + action + " bixi=" + (bixi != null ? bixi.bixiAddress : "null"));

        switch (action) {
            case "REQ_AUTO_CONNECT":
                Log.d(TAG, "scan asked from " + intent.getStringExtra("PARAM_COME_FROM"));
                startScan(intent.getBooleanExtra("PARAM_AUTOCONNECT", false));
                break;
            case "REQ_CONNECT_TO":
                connect(intent.getStringExtra("PARAM_CONNECT_ADD"));
                break;
            case "REQ_REFRESH_CONNECT":
                refreshConnect(bixi);
                break;
            case "REQ_GET_BATTERY":
                GattCharacteristicHelper batteryHelper = getHelper(bixi);
                if (batteryHelper != null && batteryHelper.cccBattery != null) {
                    batteryHelper.bleOrchestrator.queueCommand(new ReadCommand(batteryHelper.cccBattery));
                } else {
                    Log.e(TAG, "REQ_GET_BATTERY - bixi not connected");
                }
                break;
            case "REQ_GET_RSSI":
                GattCharacteristicHelper rssiHelper = getHelper(bixi);
                if (rssiHelper != null && rssiHelper.bluetoothGatt != null) {
                    rssiHelper.bluetoothGatt.readRemoteRssi();
                } else {
                    Log.e(TAG, "REQ_GET_RSSI - bixi not connected");
                }
                break;
            case "REQ_GET_PROFIL":
                GattCharacteristicHelper profileHelper = getHelper(bixi);
                if (profileHelper != null) {
                    profileHelper.isGetProfile = true;
                }
                write(bixi, true, AppStaticValues.IC_GETPRO);
                break;
            case "REQ_SET_LEFT_PROFIL":
                write(bixi, true, AppStaticValues.IC_SETPROL + intent.getStringExtra("PARAM_PROFIL_EXTRA"));
                break;
            case "REQ_SET_RIGHT_PROFIL":
                write(bixi, true, AppStaticValues.IC_SETPROR + intent.getStringExtra("PARAM_PROFIL_EXTRA"));
                break;
            case "REQ_SET_TRAVEL_MODE":
                BixiBean travelBixi = storedBixi(bixi);
                if (travelBixi != null) {
                    write(bixi, true, travelBixi.isTravel ? AppStaticValues.IC_SHUT_OFF : AppStaticValues.IC_SHUT_ON);
                }
                break;
            case "REQ_TRAVEL_STATE":
            case "REQ_FNUM":
            case "REQ_BROWSE":
            case "REQ_SPEED":
            case "REQ_LED":
            case "REQ_UNPAIR":
                write(bixi, true, commandHex);
                break;
            case "REQ_TOGGLE_BROWSE":
                write(bixi, true, intent.getBooleanExtra("PARAM_BROWSE_EXTRA", false) ? AppStaticValues.IC_BROWSE_ON : AppStaticValues.IC_BROWSE_OFF);
                break;
            case "REQ_SET_DEBUG_MODE":
                write(bixi, true, intent.getBooleanExtra("PARAM_DEBUG_EXTRA", false) ? AppStaticValues.IC_DEBUGON : AppStaticValues.IC_DEBUGOFF);
                break;
            case "REQ_SECRET_CODE":
                write(bixi, true, AppStaticValues.IC_SECRET + textToHex(intent.getStringExtra("PARAM_SECRET_EXTRA")));
                break;
            case "REQ_CHANGE_NAME":
                write(bixi, true, AppStaticValues.IC_C_NAME + textToHex(intent.getStringExtra("PARAM_NAME_EXTRA")));
                break;
            case "REQ_CHANGE_SPEED":
                write(bixi, true, AppStaticValues.IC_G_WAIT + String.format("%02X", intent.getIntExtra("PARAM_SPEED_EXTRA", 0) & 0xFF));
                break;
            case "REQ_CHANGE_INTEN":
                write(bixi, true, AppStaticValues.IC_LED_LUM_S + String.format("%02X", intent.getIntExtra("PARAM_INTEN_EXTRA", 0) & 0xFF));
                break;
            case "REQ_TOGGLE_LED":
                BixiBean ledBixi = storedBixi(bixi);
                if (ledBixi != null && write(bixi, false, ledBixi.isLedOn ? AppStaticValues.BC_LEDROFF : AppStaticValues.BC_LEDRON)) {
                    ledBixi.isLedOn = !ledBixi.isLedOn;
                    ledBixi.update();
                }
                break;
            case "REQ_BLINK_LED":
                // The orchestrator spaces the two writes, so the LED lights up briefly.
                if (write(bixi, false, AppStaticValues.BC_LEDRON)) {
                    write(bixi, false, AppStaticValues.BC_LEDROFF);
                }
                break;
            case "REQ_BLINK_ARROW":
                if (intent.getBooleanExtra("PARAM_BLINKING_EXTRA", false)) {
                    write(bixi, false, AppStaticValues.BC_LEDRTON);
                    write(bixi, false, AppStaticValues.BC_LEDLTON);
                    write(bixi, false, AppStaticValues.BC_LEDUPON);
                    write(bixi, false, AppStaticValues.BC_LEDDNON);
                } else {
                    write(bixi, false, AppStaticValues.BC_LEDRTOFF);
                    write(bixi, false, AppStaticValues.BC_LEDLTOFF);
                    write(bixi, false, AppStaticValues.BC_LEDUPOFF);
                    write(bixi, false, AppStaticValues.BC_LEDDNOFF);
                }
                break;
            case "REQ_OTA_MODE":
                write(bixi, true, OTA_MODE);
                break;
            case "REQ_SEND_COMMAND":
                write(bixi, false, commandHex);
                break;
            default:
                Log.e(TAG, "handleRequest - unknown action " + action);
                break;
        }
    }

    /**
     * Scans for bixis during SCAN_PERIOD, then broadcasts the list found. A request that comes
     * while a scan runs joins it.
     */
    private void startScan(boolean autoConnect) {
        mBrEmetter.broadcastSearching();
        mAutoConnect = mAutoConnect || autoConnect;
        if (mScanning) {
            return;
        }
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            Log.e(TAG, "startScan - Bluetooth is not available");
            mAutoConnect = false;
            mBrEmetter.broadcastBixiFound(null, null);
            return;
        }
        mFoundDevices.clear();
        mFoundRssi.clear();
        mScanning = true;
        scanner.startScan(mScanCallback);
        mHandler.postDelayed(mStopScan, SCAN_PERIOD);
    }

    /**
     * Ends the scan, broadcasts the bixis found and, for an auto connect, connects to those that
     * are known in the database.
     */
    private void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanning = false;
        ArrayList<BluetoothDevice> devices = new ArrayList<>(mFoundDevices);
        Log.d(TAG, "stopScan - bixis found : " + devices.size());
        mBrEmetter.broadcastBixiFound(devices, mFoundRssi);
        if (mAutoConnect) {
            for (BluetoothDevice device : devices) {
                if (DBManager.getBixi(device.getAddress()) != null) {
                    connect(device.getAddress());
                }
            }
        }
        mAutoConnect = false;
    }

    private BluetoothLeScanner getScanner() {
        return mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;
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
     * Opens the GATT connection. The helper is in the map before the connection completes, as
     * BLECallback needs it to discover the services. An address already in the map is connected
     * or connecting, and is left as it is.
     */
    private void connect(final String address) {
        if (address == null || mBluetoothAdapter == null) {
            Log.e(TAG, "connect - no address or no Bluetooth adapter");
            return;
        }
        if (mCCCHelper.containsKey(address)) {
            Log.d(TAG, "connect - already connected or connecting to " + address);
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        GattCharacteristicHelper helper = new GattCharacteristicHelper();
        helper.address = address;
        mCCCHelper.put(address, helper);
        Log.d(TAG, "connect - connecting to " + address);
        helper.bluetoothGatt = device.connectGatt(this, DebugBLE.AUTO_CONNECT, new BLECallback(address, this));
        helper.bleOrchestrator = new BLEOrchestrator(helper.bluetoothGatt, this);
    }

    /**
     * A bixi whose characteristics are found is announced again as connected; a bixi with no
     * connection is connected.
     */
    private void refreshConnect(BixiBean bixi) {
        if (bixi == null) {
            Log.e(TAG, "refreshConnect - bixi is null");
            return;
        }
        GattCharacteristicHelper helper = mCCCHelper.get(bixi.bixiAddress);
        if (helper == null) {
            connect(bixi.bixiAddress);
        } else if (helper.cccInternal != null) {
            mBrEmetter.broadcastBixiReadyToGesture(bixi, bixi.bixiName, TAG);
        }
    }

    private GattCharacteristicHelper getHelper(BixiBean bixi) {
        if (bixi == null || bixi.bixiAddress == null) {
            return null;
        }
        return mCCCHelper.get(bixi.bixiAddress);
    }

    /** The stored copy of the bixi, or the bixi itself when none is stored. */
    private BixiBean storedBixi(BixiBean bixi) {
        BixiBean stored = bixi != null ? DBManager.getBixi(bixi.bixiAddress) : null;
        return stored != null ? stored : bixi;
    }

    private String textToHex(String text) {
        return ConvertionUtils.bytesToHex(text != null ? text.getBytes(StandardCharsets.UTF_8) : null);
    }

    private boolean write(BixiBean bixi, boolean internal, String hexCommand) {
        return write(bixi, internal, ConvertionUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Queues the command on the INTERNAL_CMD characteristic (internal) or the EXTERNAL one. Returns
     * false when the bixi is not connected.
     */
    private boolean write(BixiBean bixi, boolean internal, byte[] command) {
        GattCharacteristicHelper helper = getHelper(bixi);
        BluetoothGattCharacteristic ccc = helper == null ? null : (internal ? helper.cccInternal : helper.cccWrite);
        if (ccc == null || command == null) {
            Log.e(TAG, "write - bixi not connected or no command");
            return false;
        }
        helper.bleOrchestrator.queueCommand(new WriteCommand(ccc, command));
        return true;
    }

    public BixiBroadcastEmetter getBREmetter() {
        return mBrEmetter;
    }

    public Map<String, GattCharacteristicHelper> getCCCHelper() {
        return mCCCHelper;
    }

    public void initCCCHelper() {
        mCCCHelper = new ConcurrentHashMap<>();
    }

    public FunctionHelper getFunctionHelper() {
        return mFunctionHelper;
    }

    /**
     * Closes the GATT client of the address and forgets its helper.
     */
    public void close(String address) {
        GattCharacteristicHelper helper = mCCCHelper.remove(address);
        if (helper != null && helper.bluetoothGatt != null) {
            Log.d(TAG, "close - " + address);
            helper.bluetoothGatt.close();
        }
    }

    public void disconnect(String address) {
        GattCharacteristicHelper helper = mCCCHelper.get(address);
        if (helper != null && helper.bluetoothGatt != null) {
            Log.d(TAG, "disconnect - " + address);
            helper.bluetoothGatt.disconnect();
        }
    }

    /**
     * Clears the GATT cache of the address through the hidden BluetoothGatt.refresh().
     */
    public void refreshDeviceCache(String address) {
        GattCharacteristicHelper helper = mCCCHelper.get(address);
        if (helper == null || helper.bluetoothGatt == null) {
            Log.d(TAG, "refreshDeviceCache - no GATT client for " + address);
            return;
        }
        try {
            Method refresh = helper.bluetoothGatt.getClass().getMethod("refresh");
            refresh.invoke(helper.bluetoothGatt);
        } catch (Exception e) {
            Log.e(TAG, "refreshDeviceCache - " + e.getMessage());
        }
    }

    @Override
    public void onCommandSuccess(ABLECommand command) {
        Log.d(TAG, "onCommandSuccess " + command.debugInfo());
    }

    @Override
    public void onCommandError(BluetoothGatt gatt, ABLECommand command) {
        Log.e(TAG, "onCommandError " + command.debugInfo());
    }
}

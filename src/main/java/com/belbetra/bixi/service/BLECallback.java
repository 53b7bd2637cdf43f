/*
 * Manages one BLE device connection for the bixi service, taking each GATT callback through stored
 * data, a per-address characteristic helper and broadcasts. On connect it loads or creates the
 * stored BixiBean, broadcasts the connection and starts service discovery after a shared, growing
 * delay. When services are discovered it asks for bonding if there is no bond, then findGattChar
 * collects the bixi and battery characteristics into a GattCharacteristicHelper kept in the
 * service's map and queues notification-enable commands. Successful reads and writes dequeue that
 * helper's orchestrator. Notifications are decoded by characteristic UUID or by a
 * two-hex-character request code, update mCurrentBixi (usually reloaded from the database first)
 * and are re-broadcast as intents.
 */
package com.belbetra.bixi.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.BixiBean_Table;
import com.belbetra.bixi.notification.NotifManager;
import com.belbetra.bixi.service.command.NotifCommand;
import com.belbetra.bixi.utils.AppStaticValues;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.ConvertionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Callback for bt in the service.
 */
public class BLECallback extends BluetoothGattCallback {

    /** LOG. */
    private final static String TAG = BLECallback.class.getSimpleName();

    /**
     * Static, so every callback instance shares it. It is the delay in milliseconds before service
     * discovery, and each STATE_CONNECTED adds 5000 and its STATE_DISCONNECTED takes it back: the
     * first device connected discovers at once, a second one connected meanwhile waits 5 s, a
     * third 10 s.
     */
    public static int waiting_service = 0;

    /**
     * Static count of findGattChar passes in a row that missed a characteristic, shared by every
     * instance. It is reset to 0 only after a pass finds all five characteristics, and recursive
     * retries stop once it reaches 3.
     */
    static int nbRetryNbGatt = 0;


    /**
     * Constants for state of connection.
     */
    // Internal connection state
    private int mLastState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Current detected bixi.
     */
    private BixiBean mCurrentBixi;


    /**
     * Key used by getCCCHelper to find this connection's helper in the service map. It is fixed at
     * construction and never taken from the gatt passed to a callback.
     */
    private String mBixiAddress;

    /**
     * Taken from the service once in the constructor, so the service's emitter must exist before
     * this callback is built.
     */
    private BixiBroadcastEmetter mBrEmetter;

    /**
     * Owning service. It supplies the helper map, the gesture function helper and the disconnect,
     * close and cache-refresh calls.
     */
    private final BluetoothLeService mService;

    /**
     * One callback is built per device address. It starts in the connecting state until the first
     * onConnectionStateChange overwrites mLastState.
     */
    public BLECallback(final String bixiAddress,final BluetoothLeService service) {
        mBixiAddress = bixiAddress;
        mService = service;
        mBrEmetter = mService.getBREmetter();
        mLastState =  BluetoothProfile.STATE_CONNECTING;
    }

    /**
     * Only a successful descriptor write (such as enabling notifications) dequeues the
     * orchestrator, passing the descriptor's owning characteristic. A failed status is only logged
     * and nothing is dequeued.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "Error writing Descriptor="+descriptor.getUuid().toString()+" status="+status);
        } else {
            Log.d(TAG, "onDescriptorWrite successful on uuid="+descriptor.getUuid().toString());
            // The helper is null until findGattChar has stored one under this address, and then
            // nothing is dequeued.
            GattCharacteristicHelper gCH = getCCCHelper();
            if(gCH != null) {
                gCH.bleOrchestrator.dequeueCommand(descriptor.getCharacteristic());
            }
        }
    }

    /**
     * Same handling as onDescriptorWrite, for characteristic writes: success with a helper present
     * dequeues that characteristic, and failure is only logged.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "Error writing ccc="+characteristic.getUuid().toString()+" status="+status);
        } else {
            // Start next element from the Queue
            Log.d(TAG, "onCCCWrite successful on uuid="+characteristic.getUuid().toString());
            GattCharacteristicHelper gCH = getCCCHelper();
            if(gCH != null) {
                gCH.bleOrchestrator.dequeueCommand(characteristic);
            }
        }
    }

    /**
     * Connection timeout check; currently only logs.
     */
    public void checkTimeoutConnection() {
        Log.d(TAG, "checkTimeoutConnection ==> do nothing to test");
    }

    /**
     * Keeps mLastState as the newest state. Only the connected and disconnected states are acted
     * on, and connecting or disconnecting states do nothing more.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Set state
        this.mLastState = newState;
        Log.d(TAG, "BluetoothGattCallback - onConnectionStateChange status = "+ status + ", newState = " + newState+""+"*DeviceName:* "+gatt.getDevice().getName());

        String intentAction;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothDevice mCurrentDevice = gatt.getDevice();
            // A known device is marked connected on its stored bean. An unknown one gets a fresh
            // bean that is not stored here.
            BixiBean bixi = DBManager.getBixi(mCurrentDevice.getAddress());
            if(bixi == null) {
                mCurrentBixi = new BixiBean();
            } else {
                bixi.setConnected(true, "BLECallBack - onConnectionStateChange - STATE_CONNECTED");
                mCurrentBixi = bixi;
            }
            // Name and address are copied from the device in both cases, so a fresh bean carries
            // them before it is broadcast.
            mCurrentBixi.bixiName = mCurrentDevice.getName();
            mCurrentBixi.bixiAddress = mCurrentDevice.getAddress();
            intentAction = "com.belbetra.bixi.ACTION_GATT_CONNECTED";
            mBrEmetter.broadcastUpdate(mCurrentBixi,intentAction);
            Log.i(TAG, "BluetoothGattCallback - Connected to GATT server.");
            // Start service discovery, waiting longer on each successive connection.
            GattCharacteristicHelper gCH = getCCCHelper();
            // Service discovery starts only when this address already has a helper in the service
            // map, because the gatt used comes from that helper.
            if(gCH != null) {
                if(waiting_service>0) {
                    try {
                        Log.d(TAG, "onConnectionStateChange - waiting : " + waiting_service);
                        // Sleeps on the callback thread itself. With waiting_service at 5000, this
                        // connection waits 5 s before discovering, and no other callback on that
                        // thread runs meanwhile.
                        Thread.sleep(waiting_service);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Added before discovery starts, so a device connecting while this one is still
                // connected waits 5 s longer.
                waiting_service+=5000;
                boolean discoverServices = gCH.bluetoothGatt.discoverServices();
                Log.i(TAG, "BluetoothGattCallback - Launch service discovery: " + discoverServices +  " for :"+ mCurrentDevice.getAddress() + "("+mCurrentDevice.getName()+")");
            }
        }else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(TAG, "BluetoothGattCallback - Disconnected from GATT server.");
            // Disconnect handling needs a bean set by an earlier connect. It then lowers the
            // shared delay, marks the bean disconnected, tells listeners and has the service close
            // the GATT client for the bean's address.
            if(mCurrentBixi != null) {
                waiting_service-=5000;
                mCurrentBixi.setConnected(false, "BLECallBack - onConnectionStateChange - STATE_DISCONNECTED");
                mBrEmetter.broadcastBixiDisconnected(mCurrentBixi);
                //Clean up GATT client to ensure resources are released
                mService.close(mCurrentBixi.bixiAddress);
            }
        }
    }

    /**
     * The status is not checked, so the reported rssi is stored and broadcast whatever the read
     * outcome.
     */
    @Override
    public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status){
        if(DebugBLE.DEBUG_RSSI)Log.i(TAG, "BluetoothGattCallback - onReadRemoteRssi service rssi = " + rssi);
        if(mCurrentBixi!=null) {
            // The stored bean, if any, is reloaded before rssi is written, so other stored fields
            // are not overwritten. The RSSI broadcast is sent even when no bean was set.
            BixiBean stored = DBManager.getBixi(mCurrentBixi.bixiAddress);
            if(stored != null) mCurrentBixi = stored;
            mCurrentBixi.rssi = rssi;
            mCurrentBixi.update();
        }
        mBrEmetter.broadcastUpdateRSSI(mCurrentBixi);
    }

    /**
     * Does nothing beyond logging unless discovery succeeded.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.d(TAG, "BluetoothGattCallback - for " + gatt.getDevice().getAddress()  + " onServicesDiscovered status="+status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Check for bonded info
            BluetoothDevice device = gatt.getDevice();
            String stateBond="None";
            // The bond state is read only to log it and to decide whether to start bonding.
            int bondState = device.getBondState();
            if(bondState==BluetoothDevice.BOND_BONDED) {
                stateBond="Bonded";
            } else if(bondState==BluetoothDevice.BOND_BONDING) {
                stateBond="Bonding";
            }
            Log.e(TAG, "bondstate="+stateBond);
            if(bondState==BluetoothDevice.BOND_NONE) {
                // Bond now
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // createBond starts bonding in the background. Characteristic lookup below
                    // goes on without waiting for it.
                    if(bondState==BluetoothDevice.BOND_NONE) device.createBond();
                }
            }

            // Uses the address reported by gatt, and findGattChar stores its helper under that
            // key.
            findGattChar(gatt.getDevice().getAddress());

        }else {
            Log.w(TAG, "BluetoothGattCallback - onServicesDiscovered received: " + status+ " not success");
        }

    }

    /**
     * The orchestrator moves on only after a successful read, and only when a helper exists for
     * this address.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Log.d(TAG, "BluetoothGattCallback - for " + gatt.getDevice().getAddress()  + " onCharacteristicRead characteristic="+characteristic.getUuid().toString());
        GattCharacteristicHelper gCH = getCCCHelper();

        if(status==BluetoothGatt.GATT_SUCCESS && gCH != null) {
            gCH.bleOrchestrator.dequeueCommand(characteristic);

            // Standard Battery Level characteristic (0x2A19). UUID.toString() yields lowercase, so
            // the lowercase constant matches.
            if(characteristic.getUuid().toString().equals(BixiGattAttributes.BATTERY_CCC_UUID)){
                // checkBatterieInfo also stores the level on the bean. A null result (empty value)
                // sends no broadcast.
                Float resBatt = checkBatterieInfo(characteristic);
                if(resBatt!=null) {
                    mBrEmetter.broadcastUpdateBatterie(mCurrentBixi, resBatt);
                }
            }
        }
    }


    /**
     * Returns null when the service map was never initialised or holds no entry for mBixiAddress.
     * Every caller checks for that null.
     */
    private GattCharacteristicHelper getCCCHelper() {
        GattCharacteristicHelper gCH = null;
        if(mService.getCCCHelper()!=null) {
            gCH = mService.getCCCHelper().get(mBixiAddress);
        }
        return gCH;
    }


    /**
     * Handles notifications. Battery, gesture and debug characteristics are matched by UUID.
     * Anything else is read as a response: the first two hex characters are a request code and the
     * rest is its payload.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        BluetoothDevice device = gatt.getDevice();
        // The hex string is used for logging, the gesture action, the request code and the debug
        // broadcast below.
        String valueString = ConvertionUtils.bytesToHex(characteristic.getValue()); //to convert byte to string; uses first char of an array to easily identify request
        Log.d(TAG, "onCCCChange : uuid="+characteristic.getUuid()+" value="+valueString);
        Log.d(TAG, "onCCCChange : uuid="+characteristic.getUuid()+" value="+valueString);
        if(characteristic.getUuid().toString().equals(BixiGattAttributes.BATTERY_CCC_UUID)){
            Float resBatt = checkBatterieInfo(characteristic);
            if(resBatt!=null) {
                mBrEmetter.broadcastUpdateBatterie(mCurrentBixi, resBatt);
            }
        } else if(characteristic.getUuid().toString().equals(BixiGattAttributes.BIXI_GESTURE_CHAR)) {
            // Dispatch the gesture to its action.
            Log.d(TAG, "onCharacteristicChanged : gesture intercepted : "+valueString);
            // The gesture's hex value goes to the function helper, and the same value is broadcast
            // for the tutorial screen.
            mService.getFunctionHelper().manageAction(mCurrentBixi, mService, valueString);

            //Notify we are doing the tutorial.
            mBrEmetter.broadcastTutorial(mCurrentBixi, "com.belbetra.bixi.tutorial", valueString);
        } else if(characteristic.getUuid().toString().equals(BixiGattAttributes.BIXI_DEBUG_CHAR)) {
            Log.d(TAG, "onCharacteristicChanged BIXI_DEBUG_CHAR : gesture intercepted : "+valueString);
        } else {
            //Consider other cases
            String request = valueString.substring(0,2);
            // The first byte, as two hex characters, chooses the case. For a value "08" followed
            // by the ACK_OK text, request is "08" and request_value is the rest.
            String request_value = valueString.substring(2,valueString.length());

            // Each case compares the code as a literal string, so the hex text must match these
            // forms character for character.
            switch (request) {
                case "09":
                    //Should be the profile
                    int length = request_value.length();

                    // Only a 36-character payload (18 bytes) is taken as profiles. It is split
                    // into two 18-character halves, and the first two characters of each half are
                    // dropped, leaving 16 characters each for the left and right profile. Any
                    // other length is ignored without a broadcast.
                    if(length == 36){
                        String first = request_value.substring(0,request_value.length()/2);
                        String second = request_value.substring(request_value.length()/2,request_value.length());

                        // The stored bean is reloaded so profile fields are written onto the
                        // latest stored copy.
                        BixiBean stored = DBManager.getBixi(mCurrentBixi.bixiAddress);
                        if(stored != null) mCurrentBixi = stored;
                        mCurrentBixi.lastLeftProfile = first.substring(2);
                        mCurrentBixi.lastRightProfile = second.substring(2);
                        mCurrentBixi.update();

                        Log.i(TAG, "onCharacteristicChanged : informations on profil found, refresh it first : "+first.substring(2)+" second="+second.substring(2));
                        mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.get_profil_update");
                    }
                    break;
                case "02":
                    //Should be the travel
                    if(request_value.equals(AppStaticValues.ACK_OK)) {
                        // The stored bean, if any, is reloaded before editing, so fields stored
                        // elsewhere since connecting are kept. On acknowledgement isTravel is
                        // toggled locally; the payload does not carry the new state.
                        BixiBean stored = DBManager.getBixi(mCurrentBixi.bixiAddress);
                        if(stored != null) mCurrentBixi = stored;
                        mCurrentBixi.isTravel = !mCurrentBixi.isTravel;

                        mCurrentBixi.update();

                        // The travel notification is rebuilt from the toggled state.
                        NotifManager.updateTravelNotification(mService.getBaseContext(),mCurrentBixi.bixiName, mCurrentBixi.bixiAddress, mCurrentBixi.isTravel);

                    }else{
                        Log.d(TAG, "Oops, something wrong hapenned");
                    }
                    // Sent after both ack and non-ack, so listeners must read isTravel rather than
                    // assume a change.
                    mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_TRAVEL_STATE");
                    break;
                // Only the second half of the payload feeds the firmware version. An 8-character
                // payload gives its last 4 characters to reverseBy with group size 2, and
                // extractValue then turns the result into the version string.
                case "03":
                    //Should be the firmware version
                    String reverseValue = ConvertionUtils.reverseBy(2,request_value.substring(request_value.length()/2));
                    String firmwareV = ConvertionUtils.extractValue(reverseValue);

                    Log.d("Firmware version",firmwareV);

                    // Unlike the travel and profile cases, the bean is not reloaded from the
                    // database before this update.
                    mCurrentBixi.firmwareVersion = firmwareV;
                    mCurrentBixi.update();

                    mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_GET_F_VERSION");

                    break;
                // An ack broadcasts with the bean. Any other payload sends a bare PROFILE_NOT_SET
                // intent that carries no bean.
                case "08":
                    //Should be the set profile (ack)
                    if(request_value.equals(AppStaticValues.ACK_OK)) {
                        Log.i(TAG, "Set profiles : ACK_OK");
                        mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_PROFILE_SET");
                    }else {
                        Log.i(TAG, "Set profiles : ACK_NOK");
                        mService.sendBroadcast(new Intent("com.belbetra.bixi.ACTION_PROFILE_NOT_SET"));
                    }
                    break;

                // On ack the stored row for this address is deleted, the notification is cleared
                // and listeners are told before the bond is removed and the connection closed.
                case "07":
                    //Should be the unpair (ack)
                    if (request_value.equals(AppStaticValues.ACK_OK)) {
                        Log.i(TAG, "Unpair : ACK_OK");
                        if (mCurrentBixi != null) {
                            Log.i(TAG, "Unpair : ACK_OK" + mCurrentBixi.toString());
                            DBManager.deleteWithSqlCondition(BixiBean.class, BixiBean_Table.bixiAddress.eq(mCurrentBixi.bixiAddress));
                            NotifManager.clearNotification(mService, mCurrentBixi.bixiName, mCurrentBixi.bixiAddress);
                            mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_UNPAIR");
                        }
                        if ( device != null ) {
                            // device comes from the gatt of this notification, so it is the
                            // connection that sent the ack.
                            unpairDevice(device);
                        }
                    }else {
                        Log.i(TAG, "Unpair : ACK_NOK");
                    }
                break;
                case "0B":
                    //Should be the speed
                    Log.d("0B",request_value);

                    // Only the second hex character of the payload is read, so speed is a single
                    // hex digit 0-15. For "03" it is 3, and for "0A" it is 10.
                    mCurrentBixi.speed = Integer.parseInt(request_value.substring(1,2), 16);
                    mCurrentBixi.update();
                    mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_GET_SPEED");
                    break;
                case "0D":
                    //Should be the lum
                    Log.d("0D",request_value);

                    // The whole payload is parsed as a hex number, so a payload "10" gives
                    // intensity 16.
                    mCurrentBixi.intensity = Integer.parseInt(request_value, 16);
                    mCurrentBixi.update();
                    mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_GET_LED_LUM");
                    break;
                case "0E":
                    //Should be browsing profil (ack)

                    String browsingAck;
                    if(request_value.equals(AppStaticValues.ACK_OK)) {
                        browsingAck = "ACK_OK";
                    } else if (request_value.equals(AppStaticValues.ACK_NOK)){
                        browsingAck = "ACK_NOK";
                    } else {
                        browsingAck = request_value;
                    }
                    Log.d(TAG, "onCharacteristicChanged : BROWSING profile: "+request+" _ "+browsingAck);

                    // Three outcomes: ACK_OK broadcasts a browse toggle, ACK_NOK is only logged,
                    // and any other payload is a state report. isBrowse becomes true only for
                    // exactly "FFBB", and every other report sets it false.
                    if(request_value.equals(AppStaticValues.ACK_OK)) {
                        mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_TOGGLE_BROWSE");
                    } else if(request_value.equals(AppStaticValues.ACK_NOK)) {
                        Log.d(TAG, "onCharacteristicChanged : BROWSING profile: oooppss something is wrong here ! ");
                    } else {
                        Log.d(TAG, "onCharacteristicChanged : BROWSING profile: "+request+" _ "+request_value);
                        mCurrentBixi.isBrowse = request_value.equals("FFBB");

                        mCurrentBixi.update();

                        mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_BROWSE");
                    }


                    break;
                // Unknown request codes change nothing. Any payload other than ACK_OK is logged
                // under the ACK_NOK label.
                default:
                    //other return value to manage
                    String debugValue;
                    if(request_value.equals(AppStaticValues.ACK_OK)) {
                        debugValue =  "ACK_OK";
                    } else {
                        debugValue =  "ACK_NOK";
                    }
                    Log.d(TAG, "onCharacteristicChanged : other response for profile: "+request+" _ "+debugValue);

                    break;
            }

            // Runs after every request-coded response. When a profile fetch is pending,
            // GET_PROFILES is broadcast once and the flag is cleared, so later responses do not
            // broadcast it again.
            GattCharacteristicHelper cccHelper = getCCCHelper();
            if(cccHelper != null && cccHelper.isGetProfile) {
                Log.i(TAG, "onCharacteristicChanged : set profiles in local : request ="+request);
                mBrEmetter.broadcastUpdate(mCurrentBixi, "com.belbetra.bixi.ACTION_GET_PROFILES");
                cccHelper.isGetProfile = false;
            } else {
                Log.d(TAG, "onCharacteristicChanged : other response : "+valueString);
            }
        }

        // Checked for every notification, including battery and gesture ones.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);
        // The raw bytes are decoded as text and compared with the literal "ACK_OK". In debug mode
        // every other value is broadcast as its hex string.
        if(!(new String(characteristic.getValue()).equals("ACK_OK")) && sp.getBoolean("IS_DEBUG_MODE",false)) {
            final Intent intent = new Intent();
            intent.setAction("com.belbetra.bixi.ACTION_DEBUG_GESTURE");
            intent.putExtra("com.belbetra.bixi.EXTRA_VALUE_DEBUG", valueString);
            mService.sendBroadcast(intent);
        }
    }

    /**
     * removeBond is found and called by reflection, and any failure there is only logged.
     * Disconnect, close and device-cache refresh for the address then run in that order in every
     * case.
     */
    private void unpairDevice(final BluetoothDevice device) {
        Log.e(TAG, "unpairDevice disabled");
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) { Log.e(TAG, "unpairDevice - removeBond failed", e); }

        mService.disconnect(device.getAddress());
        mService.close(device.getAddress());
        mService.refreshDeviceCache(device.getAddress());
    }


    /**
     * Fills the helper for this connection from the discovered services and stores it under
     * address. When all five characteristics are present it marks the device connected, queues
     * notification enables and broadcasts that the device is ready. Otherwise it retries through
     * the static counter.
     */
    public void findGattChar(final String address) {
        Log.d(TAG,"findGattChar - refreshing gatt service for : "+address);

        // The service map is created on first use, so the put below always has a map.
        if( mService.getCCCHelper() == null) {
            mService.initCCCHelper();
        }
        GattCharacteristicHelper gattCharacteristicHelper = getCCCHelper();
        // A helper not yet in the map is created here and only stored after the service scan.
        if(gattCharacteristicHelper == null) {
            gattCharacteristicHelper = new GattCharacteristicHelper();
        }
        boolean foundDebug = false, foundWrite = false, foundGesture = false, foundBattery = false, foundInternal = false;
        BluetoothGattCharacteristic cccDebug = null, cccGesture = null, cccInternal = null, cccExternal = null;

        List<BluetoothGattService> gattServices = getSupportedGattServices(gattCharacteristicHelper.bluetoothGatt);
        // An empty or null list leads to one more getServices call on the same gatt, with no new
        // discovery.
        if(gattServices == null || gattServices.size()<=0) {
            Log.e(TAG, "No gatt service for this bixi, trying to refresh...");
            // Try refreshing service again
            if(gattCharacteristicHelper.bluetoothGatt != null) {
                gattServices = getSupportedGattServices(gattCharacteristicHelper.bluetoothGatt);
            }
        }
        if (gattServices != null &&gattServices.size()>0 ) {
            for (BluetoothGattService gattService : gattServices) {
                String uuid = gattService.getUuid().toString();
                // Bixi service and characteristic UUIDs are compared case-sensitively. The battery
                // service and characteristic use equalsIgnoreCase.
                if(uuid.equals(BixiGattAttributes.SERVICE_BIXI)) {
                    Log.d(TAG, "findGattChar - it's a bixi service : uuid " + uuid);
                    final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String charUuid = gattCharacteristic.getUuid().toString();
                        Log.d(TAG, "findGattChar - Check Connect uuid char: charUuid " +charUuid  );
                        if (charUuid.equals(BixiGattAttributes.BIXI_EXTERNAL_CHAR)) {
                            foundWrite = true;
                            gattCharacteristicHelper.cccWrite = gattCharacteristic;
                            cccExternal = gattCharacteristic;
                            Log.d(TAG, "findGattChar - Check Connect uuid char: charUuid bingo writeCharacteristic: " + gattCharacteristic);
                        } else if (charUuid.equals(BixiGattAttributes.BIXI_GESTURE_CHAR)) {
                            foundGesture = true;
                            cccGesture = gattCharacteristic;
                            Log.d(TAG, "findGattChar - GESTURE CHAR");
                            gattCharacteristicHelper.cccGesture = gattCharacteristic;
                        } else if (charUuid.equals(BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR)) {
                            foundInternal = true;
                            Log.i(TAG, "findGattChar - IC_GETPRO "+BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR);
                            cccInternal = gattCharacteristic;
                            gattCharacteristicHelper.cccInternal = gattCharacteristic;
                        } else if (charUuid.equals(BixiGattAttributes.BIXI_DEBUG_CHAR)) {
                            foundDebug = true;
                            cccDebug = gattCharacteristic;
                            Log.i(TAG, "findGattChar - BIXI_DEBUG_CHAR: "+BixiGattAttributes.BIXI_DEBUG_CHAR);
                            gattCharacteristicHelper.cccDebug = gattCharacteristic;
                        }
                    }
                } else if (uuid.equalsIgnoreCase(BixiGattAttributes.BATTERY_SERVICE) ) {
                    Log.d(TAG, "findGattChar - it's a bixi battery service : uuid " +uuid);
                    final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(BixiGattAttributes.BATTERY_CCC_UUID)) {
                            foundBattery = true;
                            gattCharacteristicHelper.cccBattery = gattCharacteristic;
                        }
                    }
                } else {
                    Log.i(TAG, "findGatt : service unknow : "+uuid);
                }
            }
            // Stored even when some characteristics are missing, so the read, write and
            // notification callbacks find the helper for this address.
            mService.getCCCHelper().put(address, gattCharacteristicHelper);
            Log.e(TAG, "###############################################");
            Log.e(TAG, "###############################################");
            Log.e(TAG, "###############################################");
            Log.e(TAG, "CCC Gesture : "+ (foundGesture?"ok":"nok") );
            Log.e(TAG, "CCC Debug : "+ (foundDebug?"ok":"nok") );
            Log.e(TAG, "CCC Write : "+ (foundWrite?"ok":"nok") );
            Log.e(TAG, "CCC Internal : "+ (foundInternal?"ok":"nok") );
            Log.e(TAG, "CCC Battery : "+ (foundBattery?"ok":"nok") );
            Log.e(TAG, "###############################################");
            Log.e(TAG, "###############################################");
            Log.e(TAG, "###############################################");
            // Battery is required to be present but gets no notification command. Debug, gesture,
            // external and internal are queued in that order, and the orchestrator sends them
            // through the dequeue calls in the write callbacks.
            if(foundGesture  && foundDebug && foundWrite && foundInternal && foundBattery) {
                BluetoothDevice device = gattCharacteristicHelper.bluetoothGatt.getDevice();
                BixiBean knownBixi = DBManager.getBixi(device.getAddress());

                Log.d(TAG, "findGattChar - update local bixi information");
                // The connected flag is stored by address, and knownBixi is used only to log
                // whether this device was new.
                DBManager.setConnectedState(device.getAddress(),true);

                Log.e(TAG, "broadcastBixiReadyToGesture findGattChar isfirst : "+(knownBixi == null));
                gattCharacteristicHelper.bleOrchestrator.queueCommand(new NotifCommand(cccDebug, true));
                gattCharacteristicHelper.bleOrchestrator.queueCommand(new NotifCommand(cccGesture, true));
                gattCharacteristicHelper.bleOrchestrator.queueCommand(new NotifCommand(cccExternal, true));
                gattCharacteristicHelper.bleOrchestrator.queueCommand(new NotifCommand(cccInternal, true));

                mBrEmetter.broadcastBixiReadyToGesture(mCurrentBixi, mCurrentBixi.bixiName, TAG);
                nbRetryNbGatt=0;
            }else {
                Log.e(TAG, "We don't found all ccc for this bixi gest="+foundGesture+" debug="+foundDebug+" write="+foundWrite+" internal="+foundInternal+" battery="+foundBattery);
                // Retries by recursion over the same service list. Misses make the counter 1 and
                // then 2 with a retry each time, and the third miss makes 3 and stops. Because the
                // counter is static and reset only on success, later misses from any instance get
                // no retry until some pass succeeds.
                nbRetryNbGatt++;
                if(nbRetryNbGatt<3) {
                    this.findGattChar(address);
                }
            }
        } else {
            Log.e(TAG, "No gatt service for this bixi");
            // Reached only when both service reads gave nothing. The error broadcast carries the
            // current bean.
            mBrEmetter.broadcastError(mCurrentBixi);
        }
    }



    /**
     * Get supported services.
     *
     * @return List<BluetoothGattService>
     */
    public List<BluetoothGattService> getSupportedGattServices(BluetoothGatt bluetoothGatt) {
        // A null gatt gives null, which findGattChar treats like an empty list. Otherwise
        // getServices returns the services found by the last discovery.
        if (bluetoothGatt == null) return null;

        Log.d(TAG, "getSupportedGattServices- for " + bluetoothGatt.getDevice().getAddress() + " ");

        return bluetoothGatt.getServices();
    }

    /**
     * Reads the battery level from the characteristic and stores it on the current bixi.
     *
     * @param characteristic battery level characteristic
     * @return the battery level, or null if the characteristic has no value
     */
    private Float checkBatterieInfo(BluetoothGattCharacteristic characteristic) {
        Float result  = null;
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            // Reads the first byte as an unsigned 8-bit level, 0 to 255, so a byte 0x64 gives 100.
            // The float copy is returned and the int is stored on the bean reloaded from the
            // database, when the bean is set.
            int batteryLevelValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
            if(DebugBLE.DEBUG_BATTERIE)Log.v(TAG, "checkBatterieInfo - characteristic.getStringValue(0) = " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0) );
            if(DebugBLE.DEBUG_BATTERIE)Log.v(TAG, "checkBatterieInfo - Check battery level value is : = " + batteryLevelValue );
            result = (float)batteryLevelValue;

            if(mCurrentBixi != null) {
                if(DebugBLE.DEBUG_BATTERIE)Log.d(TAG, "checkBatterieInfo - mCurrentBixi != null");
                BixiBean stored = DBManager.getBixi(mCurrentBixi.bixiAddress);
                if(stored != null) mCurrentBixi = stored;
                mCurrentBixi.lastBatteryLevel = batteryLevelValue;
                mCurrentBixi.update();
            }
        }
        return result;

    }

}

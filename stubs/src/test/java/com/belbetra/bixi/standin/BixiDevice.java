package com.belbetra.bixi.standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belbetra.bixi.utils.AppStaticValues;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.ConvertionUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the gesture device (a "Bixi"), a Bluetooth-LE peripheral, on Robolectric's Bluetooth
 * shadows. Bluetooth must be on (BleTestHelper.bluetoothOn) before it comes in reach.
 * <ul>
 * <li>In reach, it advertises under its name (a scan result of the LE scanner) and a GATT
 * connection to it completes; out of reach, it drops its connection and connections wait.</li>
 * <li>It offers the services of BixiGattAttributes: the bixi service (EXTERNAL, GESTURE, DEBUG,
 * INTERNAL_CMD, each with its client configuration descriptor) and the battery service (level
 * 2A19, read). A unit may lack a characteristic ({@link #lacking}).</li>
 * <li>It keeps its state (two profiles, travel, browse, debug, LEDs, speed, LED intensity,
 * firmware) and answers each command the app writes to INTERNAL_CMD with a notification on
 * INTERNAL_CMD, "RR" + payload as BLECallback reads it: 09 profiles, 08 profile set (ACK_OK, or
 * ACK_NOK for a refused or malformed profile), 02 travel (ACK_OK after ON/OFF, the state 00/01 to
 * the state request), 03 firmware, 07 unpair, 0B speed, 0D LED intensity (one byte), 0E
 * browse (ACK_OK after ON/OFF, FFBB or FFAA to the request), 04 debug. Other commands are
 * kept unanswered (commands()). Commands on EXTERNAL
 * (BC_LED*) switch its LEDs and are not answered.</li>
 * <li>It notifies only the characteristics whose notifications the app turned on, and sends a
 * gesture (profile byte + six gesture bytes) when told to.</li>
 * <li>In debug mode (IC_DEBUGON) it streams the recording of a gesture on DEBUG when told to
 * ({@link #sendDebugRecording}).</li>
 * <li>The OTA command (0C) restarts it in OTA mode ({@link #enterOtaMode}): "bixi_ota" at its
 * address minus one, with the OTA service, where it takes a firmware image block by block and
 * checks each block's place; a unit may refuse ({@link #refuseOtaMode}).</li>
 * </ul>
 * The app's GATT calls are answered at once by the shadows, as they come; what the device sends
 * (connection, answers, gestures) comes on the device's own thread, as Android's Bluetooth thread
 * delivers it, and so do the results of reads (a value, the signal), one callback at a time with
 * the rest. An exception the app throws there fails the test (BleTestHelper.idle).
 */
public class BixiDevice {

    public static final String ADDRESS = "C4:BE:84:00:00:01";
    public static final String NAME = "Bixi";

    /** The six gesture bytes of each gesture. */
    public static final String LEFT_TO_RIGHT = "010000000000";
    public static final String RIGHT_TO_LEFT = "000100000000";
    public static final String TOP_TO_BOTTOM = "000001000000";
    public static final String BOTTOM_TO_TOP = "000000010000";
    public static final String DOUBLE_TAP = "A5A5A5A5A5A5";

    private static final String ACK_OK = AppStaticValues.ACK_OK;
    private static final String ACK_NOK = AppStaticValues.ACK_NOK;
    private static final UUID CCC = UUID.fromString(BixiGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
    private static final String[] ARROWS = {"RT", "LT", "UP", "DN"};

    /** LED and state of each BC_LED* command. */
    private static final Map<String, String> LED_COMMANDS = new HashMap<>();

    static {
        String[][] leds = {
                {"R", AppStaticValues.BC_LEDRON, AppStaticValues.BC_LEDROFF},
                {"RT", AppStaticValues.BC_LEDRTON, AppStaticValues.BC_LEDRTOFF},
                {"LT", AppStaticValues.BC_LEDLTON, AppStaticValues.BC_LEDLTOFF},
                {"UP", AppStaticValues.BC_LEDUPON, AppStaticValues.BC_LEDUPOFF},
                {"DN", AppStaticValues.BC_LEDDNON, AppStaticValues.BC_LEDDNOFF},
                {"B", AppStaticValues.BC_LEDBON, AppStaticValues.BC_LEDBOFF},
                {"G", AppStaticValues.BC_LEDGON, AppStaticValues.BC_LEDGOFF}};
        for (String[] led : leds) {
            LED_COMMANDS.put(upper(led[1]), led[0] + "+");
            LED_COMMANDS.put(upper(led[2]), led[0] + "-");
        }
    }

    /** First exception the app threw on a device thread, for the test to fail with. */
    private static volatile Throwable appFailure;

    /** The threads of the devices made so far, which a new test waits for (see settleEarlierTests). */
    private static final List<ExecutorService> RADIOS = new CopyOnWriteArrayList<>();

    /** The app of the test that made this device: a later test's app is not answered. */
    private final Application application = RuntimeEnvironment.getApplication();
    private final String address;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "bixi-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> lacking = ConcurrentHashMap.newKeySet();
    private final Set<String> notifying = ConcurrentHashMap.newKeySet();
    private final Set<String> lit = ConcurrentHashMap.newKeySet();
    private final List<String> commands = new CopyOnWriteArrayList<>();

    private volatile boolean inReach;
    private volatile Link link;
    private ScanResult advertisement;

    private final String name;
    private volatile String left = "0201151613141718";
    private volatile String right = "0702000000000000";
    private volatile boolean refuseProfiles, travel, browse, debug, otaMode, failDescriptorWrite;
    private volatile int battery = 87, rssi = -60, speed = 3, intensity = 50;
    private final int[] firmware = {0, 1, 2};

    public BixiDevice() {
        this(ADDRESS, NAME);
    }

    public BixiDevice(String address, String name) {
        this.address = address;
        this.name = name;
        RADIOS.add(radio);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::onGattConnection);
    }

    // ---- reach -------------------------------------------------------------------------------

    /** Advertises (a scan finds it), accepts pairing, and completes GATT connections. */
    public synchronized BixiDevice comeInReach() {
        inReach = true;
        ((ShadowBluetoothDevice) Shadow.extract(device)).setCreatedBond(true);
        if (advertisement == null) {
            advertisement = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
            scanner().addScanResult(advertisement);
        }
        return this;
    }

    /** Stops advertising and drops its connection, as the link is lost. */
    public synchronized void goOutOfReach() {
        inReach = false;
        if (advertisement != null) {
            Collection<ScanResult> results = ReflectionHelpers.getField(scanner(), "scanResults");
            results.remove(advertisement);
            advertisement = null;
        }
        final Link current = link;
        if (current != null) {
            onRadio(() -> current.shadow.notifyDisconnection(address));
        }
    }

    /** A unit without this characteristic (a BixiGattAttributes UUID); set before connecting. */
    public BixiDevice lacking(String characteristicUuid) {
        lacking.add(characteristicUuid);
        return this;
    }

    private ShadowBluetoothLeScanner scanner() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off");
        }
        return Shadow.extract(scanner);
    }

    // ---- link --------------------------------------------------------------------------------

    /**
     * A GATT client was made for this device (connectGatt): the device sits between the client and
     * the app's callback, so that it sees what the app writes. The connection completes once
     * connectGatt has returned, if the device is in reach.
     */
    private void onGattConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final Link newLink = new Link(gatt, shadow, shadow.getGattCallback());
        shadow.setGattCallback(newLink);
        main.post(() -> onRadio(() -> open(newLink)));
    }

    private void open(Link newLink) {
        if (!inReach || newLink.shadow.isClosed()) {
            return;
        }
        for (BluetoothGattService service : newLink.services) {
            newLink.shadow.addDiscoverableService(service);
        }
        newLink.shadow.setRssi(rssi);
        notifying.clear();
        link = newLink;
        newLink.shadow.notifyConnection(address);
    }

    /** The app's callback, behind the device. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final List<BluetoothGattService> services = new ArrayList<>();
        BluetoothGattCharacteristic level;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
            int read = BluetoothGattCharacteristic.PROPERTY_READ;
            BluetoothGattService bixi = service(BixiGattAttributes.SERVICE_BIXI);
            characteristic(bixi, BixiGattAttributes.BIXI_EXTERNAL_CHAR, write | notify);
            characteristic(bixi, BixiGattAttributes.BIXI_GESTURE_CHAR, read | notify);
            characteristic(bixi, BixiGattAttributes.BIXI_DEBUG_CHAR, notify);
            characteristic(bixi, BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR, write | notify);
            BluetoothGattService batteryService = service(BixiGattAttributes.BATTERY_SERVICE);
            level = characteristic(batteryService, BixiGattAttributes.BATTERY_CCC_UUID, read | notify);
            if (level != null) {
                level.setValue(new byte[]{(byte) battery});
            }
        }

        private BluetoothGattService service(String uuid) {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(service);
            return service;
        }

        private BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
            return lacking.contains(uuid) ? null : addCharacteristic(service, uuid, properties);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
                notifying.clear();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (failDescriptorWrite) {
                failDescriptorWrite = false;
                app.onDescriptorWrite(g, descriptor, BluetoothGatt.GATT_FAILURE);
                return;
            }
            if (descriptor.getUuid().equals(CCC)) {
                String characteristic = descriptor.getCharacteristic().getUuid().toString();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(characteristic);
                } else {
                    notifying.remove(characteristic);
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final String uuid = characteristic.getUuid().toString();
            final String value = upper(ConvertionUtils.bytesToHex(characteristic.getValue()));
            app.onCharacteristicWrite(g, characteristic, status);
            onRadio(() -> receive(uuid, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            answer(() -> app.onCharacteristicRead(g, characteristic, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            answer(() -> app.onReadRemoteRssi(g, value, status));
        }
    }

    /** Hands the result of a read to the app on the device's thread, and waits until it took it. */
    private void answer(Runnable result) {
        try {
            onRadio(result).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("The app did not take the answer in time", e);
        }
    }

    /** Runs on the device's thread; an exception of the app's code there is kept for the test. */
    private Future<?> onRadio(final Runnable task) {
        return radio.submit(() -> {
            if (RuntimeEnvironment.getApplication() != application) {
                return;
            }
            try {
                task.run();
            } catch (Throwable t) {
                if (appFailure == null) {
                    appFailure = t;
                }
                t.printStackTrace();
            }
        });
    }

    /** A characteristic with its notification descriptor, added to the service. */
    private static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /**
     * Before a test starts: waits until the task that the thread of a device of an earlier test may
     * still run has ended (the later ones are skipped), stops those threads, then drops what such a
     * task posted to the loopers after Robolectric had emptied them at the end of that test: its
     * app's broadcasts would otherwise reach the new test's main looper. An exception those threads
     * kept is forgotten: it belongs to a test that has ended.
     */
    static void settleEarlierTests() {
        for (ExecutorService earlier : RADIOS) {
            try {
                earlier.submit(() -> { }).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            earlier.shutdown();
            RADIOS.remove(earlier);
        }
        ShadowPausedLooper.resetLoopers();
        appFailure = null;
    }

    /** Throws the first exception the app's code threw on a device thread, and forgets it. */
    public static void rethrowAppFailure() {
        Throwable failure = appFailure;
        appFailure = null;
        if (failure != null) {
            throw new AssertionError("The app failed on the Bluetooth thread", failure);
        }
    }

    /**
     * Notifies the characteristic, if the app turned its notifications on. The value comes in a
     * characteristic of its own, so that a write of the app to the same characteristic at the same
     * time can't change it.
     */
    private boolean notifyApp(String uuid, String hex) {
        Link current = link;
        if (current == null || !current.shadow.isConnected() || !notifying.contains(uuid)) {
            return false;
        }
        BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        byte[] value = ConvertionUtils.hexStringToByteArray(hex);
        sent.setValue(value);
        current.app.onCharacteristicChanged(current.gatt, sent, value);
        return true;
    }

    // ---- commands ----------------------------------------------------------------------------

    private void receive(String uuid, String value) {
        commands.add(value);
        if (uuid.equals(BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR)) {
            String answer = answer(value);
            if (answer != null) {
                notifyApp(BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR, answer);
            }
        } else if (uuid.equals(BixiGattAttributes.BIXI_EXTERNAL_CHAR)) {
            String led = LED_COMMANDS.get(value);
            if (led != null) {
                String id = led.substring(0, led.length() - 1);
                if (led.endsWith("+")) {
                    lit.add(id);
                } else {
                    lit.remove(id);
                }
            }
        }
    }

    /** The answer to an INTERNAL_CMD command (RR + payload), or null for none. */
    private String answer(String command) {
        if (command.equals(upper(AppStaticValues.IC_GETPRO))) {
            return "09" + "00" + left + "01" + right;
        } else if (command.startsWith(upper(AppStaticValues.IC_SETPROL))) {
            return "08" + setProfile(true, command.substring(AppStaticValues.IC_SETPROL.length()));
        } else if (command.startsWith(upper(AppStaticValues.IC_SETPROR))) {
            return "08" + setProfile(false, command.substring(AppStaticValues.IC_SETPROR.length()));
        } else if (command.equals(upper(AppStaticValues.IC_SHUT_ON))) {
            travel = true;
            return "02" + ACK_OK;
        } else if (command.equals(upper(AppStaticValues.IC_SHUT_OFF))) {
            travel = false;
            return "02" + ACK_OK;
        } else if (command.equals(upper(AppStaticValues.IC_SHUT_STAT))) {
            return "02" + (travel ? "01" : "00");
        } else if (command.equals(upper(AppStaticValues.IC_F_NUM))) {
            return "03" + "000000" + String.format("%02X%02X%02X", firmware[2], firmware[1], firmware[0]);
        } else if (command.equals(upper(AppStaticValues.IC_BROWSE_ON))) {
            browse = true;
            return "0E" + ACK_OK;
        } else if (command.equals(upper(AppStaticValues.IC_BROWSE_OFF))) {
            browse = false;
            return "0E" + ACK_OK;
        } else if (command.equals(upper(AppStaticValues.IC_BROWSE_R))) {
            return "0E" + (browse ? "FFBB" : "FFAA");
        } else if (command.equals(upper(AppStaticValues.IC_G_WAIT_R))) {
            return "0B" + String.format("%02X", speed);
        } else if (command.startsWith(upper(AppStaticValues.IC_G_WAIT))
                && command.length() == AppStaticValues.IC_G_WAIT.length() + 2) {
            speed = Integer.parseInt(command.substring(command.length() - 2), 16);
            return "0B" + String.format("%02X", speed);
        } else if (command.equals(upper(AppStaticValues.IC_LED_LUM_R))) {
            return "0D" + String.format("%02X", intensity);
        } else if (command.startsWith(upper(AppStaticValues.IC_LED_LUM_S))
                && command.length() == AppStaticValues.IC_LED_LUM_S.length() + 2) {
            intensity = Math.min(99, Integer.parseInt(command.substring(command.length() - 2), 16));
            return "0D" + String.format("%02X", intensity);
        } else if (command.equals(upper(AppStaticValues.IC_DEBUGON))) {
            debug = true;
            return "04" + ACK_OK;
        } else if (command.equals(upper(AppStaticValues.IC_DEBUGOFF))) {
            debug = false;
            return "04" + ACK_OK;
        } else if (command.equals(upper(AppStaticValues.IC_UNPAIR))) {
            return "07" + ACK_OK;
        } else if (command.equals("0C") && refuseOta) {
            return "0C" + ACK_NOK;
        } else if (command.equals("0C")) {
            otaMode = true;
            enterOtaMode();
        }
        return null;
    }

    /** Stores a profile of up to 8 bytes (padded with 00), and gives the acknowledgement. */
    private String setProfile(boolean leftSide, String profile) {
        if (refuseProfiles || profile.isEmpty() || profile.length() > 16 || profile.length() % 2 != 0) {
            return ACK_NOK;
        }
        String stored = (profile + "0000000000000000").substring(0, 16);
        if (leftSide) {
            left = stored;
        } else {
            right = stored;
        }
        return ACK_OK;
    }

    private static String upper(String hex) {
        return hex.toUpperCase(Locale.ROOT);
    }

    // ---- told by the test --------------------------------------------------------------------

    /**
     * Sends a gesture notification (hex: profile byte + six gesture bytes) and waits until the app
     * has handled it. False when the app is not connected or has not turned gesture notifications
     * on.
     */
    public boolean sendGesture(String hex) {
        return sendAndWait(BixiGattAttributes.BIXI_GESTURE_CHAR, upper(hex));
    }

    /**
     * Sends one of the six-byte gestures with the profile byte of its stored profile of that side
     * (left: the one IC_SETPROL sets and IC_GETPRO gives first).
     */
    public boolean sendGesture(boolean leftSide, String gesture) {
        return sendGesture((leftSide ? left : right).substring(0, 2) + gesture);
    }

    /** Sends a value on the DEBUG characteristic, and waits until the app has handled it. */
    public boolean sendDebug(String hex) {
        return sendAndWait(BixiGattAttributes.BIXI_DEBUG_CHAR, upper(hex));
    }

    private boolean sendAndWait(final String uuid, final String hex) {
        final boolean[] sent = new boolean[1];
        try {
            onRadio(() -> sent[0] = notifyApp(uuid, hex)).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("The app did not take the notification in time", e);
        }
        rethrowAppFailure();
        return sent[0];
    }

    /** The battery level (percent) the device reports from now on. */
    public void setBattery(int percent) {
        battery = percent;
        Link current = link;
        if (current != null && current.level != null) {
            current.level.setValue(new byte[]{(byte) percent});
        }
    }

    /**
     * The signal strength (dBm) the connection reports from now on; set before the device comes in
     * reach, also the one it advertises with.
     */
    public void setRssi(int dbm) {
        rssi = dbm;
        Link current = link;
        if (current != null) {
            current.shadow.setRssi(dbm);
        }
    }

    /** The two stored profiles, 8 bytes each in hex. */
    public void setProfiles(String leftProfile, String rightProfile) {
        left = leftProfile;
        right = rightProfile;
    }

    /** Fails (GATT_FAILURE) the next descriptor write of the app, as a radio error does. */
    public void failNextDescriptorWrite() {
        failDescriptorWrite = true;
    }

    /** Refuses (ACK_NOK) each profile the app sets from now on. */
    public void refuseProfiles(boolean refuse) {
        refuseProfiles = refuse;
    }

    /** The firmware version major.minor.patch. */
    public void setFirmware(int major, int minor, int patch) {
        firmware[0] = major;
        firmware[1] = minor;
        firmware[2] = patch;
    }

    // ---- state, for the test's checks ----------------------------------------------------------

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public boolean isConnected() {
        Link current = link;
        return current != null && current.shadow.isConnected();
    }

    /** The app has turned on the notifications of the four bixi characteristics. */
    public boolean notificationsOn() {
        return isConnected()
                && notifying.contains(BixiGattAttributes.BIXI_DEBUG_CHAR)
                && notifying.contains(BixiGattAttributes.BIXI_GESTURE_CHAR)
                && notifying.contains(BixiGattAttributes.BIXI_EXTERNAL_CHAR)
                && notifying.contains(BixiGattAttributes.BIXI_INTERNAL_CMD_CHAR);
    }

    public boolean isBonded() {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public String leftProfile() {
        return left;
    }

    public String rightProfile() {
        return right;
    }

    public boolean isTravel() {
        return travel;
    }

    public boolean isBrowse() {
        return browse;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isOtaMode() {
        return otaMode;
    }

    public int getSpeed() {
        return speed;
    }

    public int getIntensity() {
        return intensity;
    }

    /** The main LED (BC_LEDR*). */
    public boolean isLedOn() {
        return lit.contains("R");
    }

    /** The four arrows blink (BC_LEDRT/LT/UP/DN ON), as when the app locates the device. */
    public boolean isBlinking() {
        return lit.containsAll(Arrays.asList(ARROWS));
    }

    /** Whether no arrow is lit. */
    public boolean arrowsOff() {
        for (String arrow : ARROWS) {
            if (lit.contains(arrow)) {
                return false;
            }
        }
        return true;
    }

    /** Every value the app wrote to INTERNAL_CMD or EXTERNAL, in upper-case hex, oldest first. */
    public List<String> commands() {
        return new ArrayList<>(commands);
    }

    // ---- debug mode: gesture recordings ------------------------------------------------------

    /**
     * In debug mode (IC_DEBUGON), streams the recording of one gesture on DEBUG as the device
     * does: the gesture's index (one byte: 00 left to right, 01 right to left, 02 top to bottom,
     * 03 bottom to top, 04 Z up, 05 Z down, 06 double tap), its samples two by two (two samples of
     * 8 bytes in one value; each sample {uint16, uint32, uint16}, little endian), then the end of
     * the recording, FFFFFFFFFFFFFFFF. False when debug mode is off or the app does not listen.
     */
    public boolean sendDebugRecording(int gesture, long[]... samples) {
        if (!debug || samples.length % 2 != 0 || !sendDebug(String.format("%02X", gesture))) {
            return false;
        }
        for (int i = 0; i < samples.length; i += 2) {
            sendDebug(sample(samples[i]) + sample(samples[i + 1]));
        }
        return sendDebug("FFFFFFFFFFFFFFFF");
    }

    private static String sample(long[] values) {
        return littleEndian(values[0], 2) + littleEndian(values[1], 4) + littleEndian(values[2], 2);
    }

    private static String littleEndian(long value, int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02X", (value >> (8 * i)) & 0xFF));
        }
        return hex.toString();
    }

    // ---- OTA mode: the firmware update ---------------------------------------------------------

    /** The name the device advertises in OTA mode. */
    public static final String OTA_NAME = "bixi_ota";
    /** Where a new image starts in the device's memory (what BEGIN_ADDRESS gives). */
    public static final long OTA_BEGIN_ADDRESS = 0x10014000L;
    /** Bytes of room for a new image. */
    public static final int OTA_ROOM = 64 * 1024;

    private static final String OTA_SERVICE = "8a97f7c0-8506-11e3-baa7-0800200c9a66";
    private static final String OTA_SIZE_MEMORY = "122e8cc0-8508-11e3-baa7-0800200c9a66";
    private static final String OTA_BEGIN = "210f99f0-8508-11e3-baa7-0800200c9a66";
    private static final String OTA_UPDATE = "2691aa80-8508-11e3-baa7-0800200c9a66";
    private static final String OTA_ACQUITTAL = "2bdc5760-8508-11e3-baa7-0800200c9a66";

    private volatile boolean refuseOta;
    private volatile OtaLink otaLink;
    private ScanResult otaAdvertisement;
    private final java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
    private volatile long imageSize = -1;
    private volatile String otaFault;

    /** Refuses (0C + ACK_NOK) to go into OTA mode from now on, and stays as it is. */
    public void refuseOtaMode(boolean refuse) {
        refuseOta = refuse;
    }

    /**
     * Restarts in OTA mode (as on the OTA command 0C): drops its connection, and advertises as
     * "bixi_ota" at its address minus one, offering only the OTA service. A scan that runs sees the
     * advertisement come.
     */
    public synchronized void enterOtaMode() {
        otaMode = true;
        goOutOfReach();
        BluetoothDevice otaDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getOtaAddress());
        ShadowBluetoothDevice shadow = Shadow.extract(otaDevice);
        shadow.setName(OTA_NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::onOtaConnection);
        otaAdvertisement = new ScanResult(otaDevice, null, rssi, SystemClock.elapsedRealtimeNanos());
        scanner().addScanResult(otaAdvertisement);
        final ScanResult advertised = otaAdvertisement;
        main.post(() -> {
            for (android.bluetooth.le.ScanCallback callback : scanner().getScanCallbacks()) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertised);
            }
        });
    }

    /** Its address minus one, the address it has in OTA mode. */
    public String getOtaAddress() {
        long value = Long.parseLong(address.replace(":", ""), 16) - 1;
        String hex = String.format("%012X", value);
        StringBuilder otaAddress = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            otaAddress.append(i > 0 ? ":" : "").append(hex, i, i + 2);
        }
        return otaAddress.toString();
    }

    /** The image received in OTA mode so far. */
    public byte[] receivedImage() {
        synchronized (image) {
            return image.toByteArray();
        }
    }

    /** Whether the whole announced image has come, in order. */
    public boolean imageComplete() {
        synchronized (image) {
            return otaFault == null && imageSize >= 0 && image.size() == imageSize;
        }
    }

    /** What was wrong in the transfer (a block out of place, no size first), or null. */
    public String otaFault() {
        return otaFault;
    }

    private void onOtaConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final OtaLink newLink = new OtaLink(gatt, shadow, shadow.getGattCallback());
        shadow.setGattCallback(newLink);
        main.post(() -> onRadio(() -> {
            if (!otaMode || shadow.isClosed()) {
                return;
            }
            shadow.addDiscoverableService(newLink.service);
            otaLink = newLink;
            shadow.notifyConnection(getOtaAddress());
        }));
    }

    /** The app's callback behind the device in OTA mode. */
    private final class OtaLink extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString(OTA_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        volatile boolean acknowledging;

        OtaLink(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
            add(OTA_SIZE_MEMORY, write);
            add(OTA_BEGIN, BluetoothGattCharacteristic.PROPERTY_READ).setValue(littleEndianBytes(OTA_BEGIN_ADDRESS));
            add(OTA_UPDATE, write);
            add(OTA_ACQUITTAL, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        }

        private BluetoothGattCharacteristic add(String uuid, int properties) {
            return addCharacteristic(service, uuid, properties);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && otaLink == this) {
                otaLink = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic().getUuid().toString().equals(OTA_ACQUITTAL)) {
                acknowledging = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            final byte[] value = characteristic.getValue().clone();
            if (uuid.equals(OTA_SIZE_MEMORY)) {
                long size = value.length == 4 ? readLittleEndian(value, 0) : -1;
                if (size < 0 || size > OTA_ROOM) {
                    app.onCharacteristicWrite(g, characteristic, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH);
                    return;
                }
                synchronized (image) {
                    image.reset();
                    imageSize = size;
                    otaFault = null;
                }
                app.onCharacteristicWrite(g, characteristic, status);
            } else if (uuid.equals(OTA_UPDATE)) {
                // Acknowledged at once, in the write (the app posts its next block).
                app.onCharacteristicWrite(g, characteristic, status);
                takeBlock(this, value);
            } else {
                app.onCharacteristicWrite(g, characteristic, status);
            }
        }
    }

    /** Keeps a block (address + bytes) that comes in order, and acknowledges it with its address. */
    private void takeBlock(OtaLink from, byte[] block) {
        long blockAddress = block.length >= 4 ? readLittleEndian(block, 0) : -1;
        synchronized (image) {
            if (imageSize < 0) {
                otaFault = "a block before the size";
                return;
            } else if (blockAddress != OTA_BEGIN_ADDRESS + image.size()) {
                otaFault = "block at " + Long.toHexString(blockAddress) + ", expected "
                        + Long.toHexString(OTA_BEGIN_ADDRESS + image.size());
                return;
            } else if (image.size() + block.length - 4 > imageSize) {
                otaFault = "more bytes than announced";
                return;
            }
            image.write(block, 4, block.length - 4);
        }
        if (from.acknowledging && from.shadow.isConnected()) {
            BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(UUID.fromString(OTA_ACQUITTAL),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            byte[] ack = Arrays.copyOf(block, 4);
            sent.setValue(ack);
            from.app.onCharacteristicChanged(from.gatt, sent, ack);
        }
    }

    private static byte[] littleEndianBytes(long value) {
        return ConvertionUtils.hexStringToByteArray(littleEndian(value, 4));
    }

    private static long readLittleEndian(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}

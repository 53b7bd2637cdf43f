package com.belbetra.bixi.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.service.BLECallback;
import com.belbetra.bixi.service.command.ABLECommand;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (not a stand-in) for tests that drive the app with a stand-in device.
 * <pre>
 *   BixiDevice device = BleTestHelper.connectedDevice("0A02000000000000", "0702000000000000");
 *   device.sendGesture("0A" + BixiDevice.LEFT_TO_RIGHT);   // or sendGesture(true, LEFT_TO_RIGHT)
 *   BleTestHelper.idleUntil(() -> ..., "what the app must do");
 * </pre>
 * Robolectric runs no service: {@link #runServices} hands each service intent the app started
 * (BLEServiceCommander, ...) to its service, made once per test, as Android would. {@link #idle}
 * does that and runs the main looper; use it (or idleUntil) instead of idling the looper alone.
 * The shadows answer each GATT operation at once, so the 300 ms that BLEOrchestrator waits after
 * each command only costs time: runServices shortens it (ABLECommand.TIMEOUT).
 */
public final class BleTestHelper {

    private static final long TIMEOUT_MS = 10000;
    private static final long COMMAND_WAIT_MS = 30;

    private static Application application;
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static int startId;

    private BleTestHelper() {
    }

    /** Turns Bluetooth on. */
    public static void bluetoothOn() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
    }

    /** Hands each service intent the app started to its service (created on first use). */
    public static void runServices() {
        ABLECommand.TIMEOUT = COMMAND_WAIT_MS;
        Application current = RuntimeEnvironment.getApplication();
        if (current != application) {
            // A new test is a new process of the app: no service runs, and the static wait before
            // discovery (5 s more per connection) starts from 0.
            application = current;
            services.clear();
            BLECallback.waiting_service = 0;
        }
        Intent intent;
        while ((intent = shadowOf(current).getNextStartedService()) != null) {
            Service service = service(intent.getComponent().getClassName());
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** The running service of that class, created if none is. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> serviceClass) {
        return (T) service(serviceClass.getName());
    }

    private static Service service(String className) {
        try {
            Class<? extends Service> serviceClass = Class.forName(className).asSubclass(Service.class);
            Service service = services.get(serviceClass);
            if (service == null) {
                service = Robolectric.buildService(serviceClass).create().get();
                services.put(serviceClass, service);
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the started services and the main looper's due tasks until none is left, and fails
     * with what the app threw on a Bluetooth thread.
     */
    public static void idle() {
        do {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        BixiDevice.rethrowAppFailure();
    }

    /** Lets the main looper's clock run (e.g. a scan's 10 s), idling as it goes. */
    public static void idleFor(Duration duration) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    /** Idles until done holds (background threads do their part meanwhile), at most 10 s. */
    public static void idleUntil(BooleanSupplier done, String what) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A device in reach with these two profiles (left: the first one IC_GETPRO gives, which the app
     * stores as lastLeftProfile), stored by the app and connected through its BluetoothLeService.
     */
    public static BixiDevice connectedDevice(String leftProfile, String rightProfile) {
        bluetoothOn();
        BixiDevice device = new BixiDevice();
        device.setProfiles(leftProfile, rightProfile);
        device.comeInReach();
        connect(device);
        return device;
    }

    /**
     * Stores the device (if the app has not) as a pairing does, asks BluetoothLeService to connect
     * to it (REQ_CONNECT_TO), and waits until the services are found, the app has turned the
     * device's notifications on and holds it as connected.
     */
    public static void connect(final BixiDevice device) {
        if (DBManager.getBixi(device.getAddress()) == null) {
            BixiBean bixi = new BixiBean();
            bixi.bixiAddress = device.getAddress();
            bixi.bixiName = device.getName();
            bixi.lastLeftProfile = device.leftProfile();
            bixi.lastRightProfile = device.rightProfile();
            bixi.lastConnected = System.currentTimeMillis();
            bixi.save();
        }
        // Static in the app: each connection of the process adds 5 s to the wait before discovery.
        BLECallback.waiting_service = 0;
        BLEServiceCommander.setConnectTo(null, RuntimeEnvironment.getApplication(), device.getAddress(), device.getName());
        idleUntil(() -> device.notificationsOn() && DBManager.getBixi(device.getAddress()).isConnected,
                device.getAddress() + " connected with notifications on");
    }

    /**
     * The app's start, a later one (the first one shows the intro): the launcher activity, then the
     * screen it opens, which must be of the expected class.
     */
    public static ActivityController<?> start(Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_time", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return next(Robolectric.buildActivity(launcher, launch).setup(), expected);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screen the current one started (it must be of the expected class), set up as Android
     * would: the current one pauses, the next one comes up, the current one stops.
     */
    public static ActivityController<?> next(ActivityController<?> current, Class<? extends Activity> expected) {
        Intent intent = shadowOf(current.get()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Expected " + expected.getSimpleName() + " to be started, was " + intent);
        }
        current.pause();
        ActivityController<?> opened = Robolectric.buildActivity(expected, intent).setup();
        current.stop();
        idle();
        return opened;
    }

    /**
     * The main screen (DeviceScanActivity) on a stored device, opened from the app's start as a
     * user does: the stored devices, then a tap on the first one. The user has seen the first-run
     * showcase, help and tutorial.
     */
    public static ActivityController<?> openMainScreen(BixiDevice device) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("firstrun", false).putBoolean("TUTORIAL_OVER", true).commit();
        app.getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE).edit()
                .putInt("PREF_SHOW_HELP" + device.getAddress(), 0).commit();
        ActivityController<?> myBixis = start(MyBixiActivity.class);
        GridView grid = myBixis.get().findViewById(R.id.my_bixis_grid_view);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return next(myBixis, DeviceScanActivity.class);
    }

    /** Dismisses the first-run showcase of the screen by tapping each of its items, as a user does. */
    public static void dismissShowcase(Activity activity) {
        for (int i = 0; i < 20; i++) {
            idleFor(Duration.ofSeconds(1));
            View item = find((ViewGroup) activity.getWindow().getDecorView());
            if (item == null) {
                return;
            }
            item.performClick();
        }
        throw new AssertionError("The showcase does not end");
    }

    private static View find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MaterialShowcaseView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

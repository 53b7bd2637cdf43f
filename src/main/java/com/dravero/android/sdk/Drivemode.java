package com.dravero.android.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.anprosit.drivemode.api.service.IDrivemodeApiService;
import com.anprosit.drivemode.api.service.IDrivemodeApiServiceCallback;

/**
 * Drivemode SDK for Android.
 */
public final class Drivemode {

    private static final int SDK_VERSION = 1;

    /**
     * Drivemode package name.
     */
    private static final String DRIVEMODE_PACKAGE_NAME = "com.dravero.android";
    /**
     * Drivemode API service interface.
     */
    private static final String SERVICE_INTERFACE = "com.dravero.android.sdk.DrivemodeApiService";

    private static final String TAG = "DrivemodeSDK";

    /**
     * Only the Application context is stored, so the static reference holds no Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Drivemode sInstance;

    private Context mApplicationContext;
    private IDrivemodeApiService mRemoteService;
    private boolean mDebug = false;

    private Drivemode(Context context) {
        mApplicationContext = context;
    }

    /**
     * Creates the SDK instance if it does not exist yet.
     *
     * @param context the application
     */
    public static synchronized void initialize(Application context) {
        // The first context wins; later calls are ignored.
        if (sInstance == null) {
            sInstance = new Drivemode(context);
        }
    }

    /**
     * Enable debug mode for Drivemode connection.
     *
     * @param debug true to connect to debug application, false to connect
     *              to production.
     */
    public static void setDebug(boolean debug) {
        // Takes effect at the next bind and install check; a binding already made keeps its
        // package.
        if (sInstance == null) {
            throw new IllegalStateException("Drivemode SDK is not initialized");
        }
        sInstance.mDebug = debug;
    }

    /**
     * Whether Drivemode application is installed in the current device.
     *
     * @return true if installed, false otherwise.
     */
    public static boolean isDrivemodeInstalled() {
        if (sInstance == null) {
            throw new IllegalStateException("Drivemode SDK is not initialized");
        }
        return sInstance.isPackageInstalled(sInstance.mApplicationContext.getPackageManager(), sInstance.mDebug ? "com.dravero.android.debug" : DRIVEMODE_PACKAGE_NAME);
    }

    /**
     * Initiate connection with Drivemode.
     *
     * @return true if binding was started, false otherwise
     */
    public static boolean connect() {
        if (sInstance == null) {
            throw new IllegalStateException("Drivemode SDK is not initialized");
        }
        // False when already connected, without rebinding. True only means binding began:
        // mRemoteService is set later in onServiceConnected, and sends before that return false.
        return sInstance.mRemoteService == null && sInstance.bindToService();
    }

    /**
     * Disconnect from Drivemode.
     */
    public static void disconnect() {
        if (sInstance == null) {
            throw new IllegalStateException("Drivemode SDK is not initialized");
        }
        // Safe to call when not bound; the resulting IllegalArgumentException is swallowed.
        sInstance.unbindFromService();
    }

    /**
     * Sends the start action to Drivemode.
     */
    public static boolean start() {
        return sendEvent(ApiConstants.ACTION_START, null);
    }

    /**
     * Sends the stop action to Drivemode.
     */
    public static boolean stop() {
        return sendEvent(ApiConstants.ACTION_STOP, null);
    }

    /**
     * Sends the menu toggle action to Drivemode.
     */
    public static boolean menuToggle() {
        return sendEvent(ApiConstants.ACTION_MENU_TOGGLE, null);
    }

    /**
     * Sends the menu toggle shortcut action to Drivemode.
     */
    public static boolean menuToggleShortcut() {
        return sendEvent(ApiConstants.ACTION_MENU_TOGGLE_SHORTCUT, null);
    }

    /**
     * Sends the volume up action to Drivemode.
     */
    public static boolean volumeUp() {
        return sendEvent(ApiConstants.ACTION_VOLUME_UP, null);
    }

    /**
     * Sends the volume down action to Drivemode, similar to {@link #volumeUp}.
     */
    public static boolean volumeDown() {
        return sendEvent(ApiConstants.ACTION_VOLUME_DOWN, null);
    }

    /**
     * Sends a key event with the given key code.
     *
     * @param keyCode the keycode of the key event.
     */
    public static boolean keyEvent(int keyCode) {
        Bundle b = new Bundle();
        b.putInt(ApiConstants.EXTRA_KEY_CODE, keyCode);
        // The one-argument form sends no key action and uses the separate KEY_EVENT_UD action.
        return sendEvent(ApiConstants.ACTION_KEY_EVENT_UD, b);
    }

    /**
     * Overload of {@link #keyEvent(int)} that also sends the key action.
     *
     * @param keyAction the key action.
     * @param keyCode   see javadoc for {@link #keyEvent(int)}.
     */
    public static boolean keyEvent(int keyAction, int keyCode) {
        Bundle b = new Bundle();
        b.putInt(ApiConstants.EXTRA_KEY_ACTION, keyAction);
        b.putInt(ApiConstants.EXTRA_KEY_CODE, keyCode);
        return sendEvent(ApiConstants.ACTION_KEY_EVENT, b);
    }

    /**
     * Every public send goes through here, so each throws if initialize was never called. It
     * returns false when not connected or when the remote call fails.
     */
    private static boolean sendEvent(String action, Bundle extras) {
        if (sInstance == null) {
            throw new IllegalStateException("Drivemode SDK is not initialized");
        }
        try {
            if (sInstance.mRemoteService != null) {
                // The caller's package name identifies this app to the service.
                sInstance.mRemoteService.sendEvent(sInstance.mApplicationContext.getPackageName(), action, extras);
                return true;
            } else {
                Log.w(TAG, "Lost connection");
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Could not send action: " + action, e);
        }
        return false;
    }

    private void requestServiceInit() {
        Bundle b = new Bundle();
        b.putInt(ApiConstants.EXTRA_SDK_VERSION, SDK_VERSION);

        try {
            // Failure is only logged. mRemoteService stays set, so later sends are still
            // attempted.
            mRemoteService.init(mRemoteCallback, mApplicationContext.getPackageName(), b);
        } catch (RemoteException e) {
            Log.w(TAG, "Drivemode API service failed during initialization.");
        }
    }

    private boolean bindToService() {
        Intent i = new Intent(SERVICE_INTERFACE);
        i.setPackage(mDebug ? "com.dravero.android.debug" : DRIVEMODE_PACKAGE_NAME);
        return mApplicationContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromService() {
        try {
            Log.v(TAG, "Drivemode API unbinding");
            mApplicationContext.unbindService(mServiceConnection);
            // Cleared only after a successful unbind.
            mRemoteService = null;
        } catch (IllegalArgumentException e) {
            // Service was not bound; ignored.
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "Drivemode API service connected");
            mRemoteService = IDrivemodeApiService.Stub.asInterface(service);
            // Runs on every (re)connection, so the service is initialized again after a restart.
            requestServiceInit();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "Drivemode API service disconnected");
            // The binding stays active under BIND_AUTO_CREATE. If the service comes back,
            // onServiceConnected fires again.
            mRemoteService = null;
        }
    };

    private IDrivemodeApiServiceCallback mRemoteCallback = new IDrivemodeApiServiceCallback.Stub() {
        @Override
        public void onEvent(String event, Bundle bundle) throws RemoteException {
            // Events from Drivemode are ignored.
        }
    };

    private boolean isPackageInstalled(PackageManager pm, String packageName) {
        boolean found = false;
        // A null PackageManager counts as not installed.
        if (pm != null) {
            try {
                pm.getPackageInfo(packageName, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed.
            }
        }
        return found;
    }

    /**
     * Provide constants for Drivemode SDK API.
     */
    private static final class ApiConstants {

        static final String ACTION_START = "com.dravero.action.START";
        static final String ACTION_SHOW = "com.dravero.action.SHOW";
        static final String ACTION_HIDE = "com.dravero.action.HIDE";
        static final String ACTION_STOP = "com.dravero.action.STOP";
        static final String ACTION_MENU_TOGGLE = "com.dravero.action.MENU_TOGGLE";
        static final String ACTION_VOLUME_UP = "com.dravero.action.VOLUME_UP";
        static final String ACTION_VOLUME_DOWN = "com.dravero.action.VOLUME_DOWN";
        static final String ACTION_KEY_EVENT_UD = "com.dravero.action.KEY_EVENT_UD";
        static final String ACTION_KEY_EVENT = "com.dravero.action.KEY_EVENT";
        static final String ACTION_MENU_TOGGLE_SHORTCUT = "com.dravero.action.MENU_TOGGLE_SHORTCUT";
        static final String EXTRA_KEY_ACTION = "key_action";
        static final String EXTRA_KEY_CODE = "key_code";
        static final String EXTRA_SDK_VERSION = "version";

        private ApiConstants() {
            // Blocks instantiation, even through reflection.
            throw new AssertionError("no instance");
        }
    }
}

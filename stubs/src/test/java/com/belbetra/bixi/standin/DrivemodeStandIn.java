package com.belbetra.bixi.standin;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.anprosit.drivemode.api.service.IDrivemodeApiService;
import com.anprosit.drivemode.api.service.IDrivemodeApiServiceCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for the Drivemode app's API service (the binder the Drivemode SDK binds with the action
 * com.dravero.android.sdk.DrivemodeApiService in package com.dravero.android). A client must call
 * init, with its package and the SDK version, before it sends events; events of another package
 * or before init are refused. It keeps what the events do to the app: running (START/STOP), menu
 * shown (MENU_TOGGLE), volume (VOLUME_UP/DOWN, 0..15) and the key codes of KEY_EVENT_UD.
 */
public class DrivemodeStandIn extends IDrivemodeApiService.Stub {

    public static final String ACTION = "com.dravero.android.sdk.DrivemodeApiService";
    public static final String PACKAGE = "com.dravero.android";

    public String client;
    public int sdkVersion;
    public IDrivemodeApiServiceCallback callback;
    public boolean running;
    public boolean menuShown;
    public int volume = 8;
    public final List<Integer> keys = new ArrayList<>();
    public final List<String> refused = new ArrayList<>();

    /** Installs the Drivemode app: its service answers the SDK's bind with this stand-in. */
    public static DrivemodeStandIn install() {
        DrivemodeStandIn service = new DrivemodeStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE), new ComponentName(PACKAGE, PACKAGE + ".ApiService"), service);
        return service;
    }

    @Override
    public synchronized void init(IDrivemodeApiServiceCallback callback, String packageName, Bundle extras) {
        this.callback = callback;
        this.client = packageName;
        this.sdkVersion = extras.getInt("version");
    }

    @Override
    public synchronized void sendEvent(String packageName, String action, Bundle extras) {
        if (client == null || !client.equals(packageName) || sdkVersion < 1) {
            refused.add(action);
            return;
        }
        switch (action) {
            case "com.dravero.action.START":
                running = true;
                break;
            case "com.dravero.action.STOP":
                running = false;
                break;
            case "com.dravero.action.MENU_TOGGLE":
                menuShown = running && !menuShown;
                break;
            case "com.dravero.action.VOLUME_UP":
                volume = Math.min(15, volume + 1);
                break;
            case "com.dravero.action.VOLUME_DOWN":
                volume = Math.max(0, volume - 1);
                break;
            case "com.dravero.action.KEY_EVENT_UD":
                keys.add(extras.getInt("key_code"));
                break;
            default:
                refused.add(action);
        }
    }
}

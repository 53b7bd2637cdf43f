/*
 * Tests the account features of DeviceScanActivity against a local AccountServer: logging in and
 * out from the drawer, sending a newly connected device to the account, and retrying a refused
 * sync. Before each test a server with the user alice is created and the login helpers are pointed
 * at it, and the first_time preference is set to true. After each test any connected device leaves
 * and the server stops. Tests read the server's state, such as alice.devices and server.log, to
 * check what the app sent.
 */
package com.belbetra.bixi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belbetra.bixi.activities.SplashActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.service.BluetoothLeService;
import com.belbetra.bixi.standin.AccountServer;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.belbetra.bixi.standin.AccountLogin.leave;
import static com.belbetra.bixi.standin.AccountLogin.logIn;
import static com.belbetra.bixi.standin.AccountLogin.signInOnPage;
import static com.belbetra.bixi.standin.AccountLogin.useServer;
import static com.belbetra.bixi.standin.AccountLogin.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityAccountTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AccountServer server;
    /**
     * Kept so tests can read the devices the server recorded for this account.
     */
    private AccountServer.User alice;
    private BixiDevice device;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // The display name is what the drawer greets with, and "alice"/"secret" are the
        // credentials the tests sign in with.
        alice = server.addUser("42", "Alice Martin", "alice", "alice@mail.test", "secret");
        useServer(server);
        // commit writes synchronously, so the value is in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_time", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        // device stays null in the drawer test, which connects none.
        if (device != null) {
            leave(device);
        }
        server.stop();
    }

    @Test
    public void drawerLogsInShowsUserAndLogsOutAfterConfirmation() throws Exception {
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        TextView account = scan.get().findViewById(R.id.tvLoginAction);
        // Before login the drawer entry offers to log in.
        assertEquals("Log in", account.getText().toString());

        // The click starts the login screen; its intent is captured and replayed into
        // SplashActivity, as Robolectric starts no activity by itself.
        account.performClick();
        Intent login = shadowOf(scan.get()).getNextStartedActivity();
        // The scan screen is paused and stopped as Android would while another activity covers it.
        scan.pause().stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, login).setup().get();
        splash.findViewById(R.id.tvSplashLogin).performClick();
        signInOnPage(splash.findViewById(R.id.wvOAuth), "alice", "secret");
        // The OAuth page returns through the splash screen starting the next activity, which
        // happens asynchronously, so the test polls for it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash's result intent is delivered back to the same scan instance, so the account
        // view captured earlier still belongs to the visible screen.
        scan.newIntent(shadowOf(splash).getNextStartedActivity()).restart().start().resume();
        assertEquals("Hello Alice Martin", account.getText().toString());

        account.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logging out needs the confirmation dialog's positive button; idling the main looper then
        // runs whatever the click posted.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Log in", account.getText().toString());
        // Logout leaves both stored credentials as empty strings.
        assertEquals("", PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN"));
        assertEquals("", PreferencesHelper.getStringValue(context, "PREF_LOGIN_ID"));
    }

    @Test
    public void newlyConnectedDeviceIsSentToAccountAndMarkedSynced() throws Exception {
        logIn("alice", "secret");
        Robolectric.buildActivity(DeviceScanActivity.class).setup();

        // Connects a device built from these two hex strings; the test only relies on the address
        // it gets.
        device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        // Polls until the app's stored record for the device is marked synced, failing with the
        // given label if it never is.
        BleTestHelper.idleUntil(() -> DBManager.getBixi(device.getAddress()).isSyncWithBO, "device synced");

        // The server stored the value it received for this device's address under alice's account.
        assertEquals("BA000000", alice.devices.get(device.getAddress()));
    }

    @Test
    public void failedSyncIsTriedAgainOnNextConnection() throws Exception {
        logIn("alice", "secret");
        Robolectric.buildActivity(DeviceScanActivity.class).setup();
        // While not serving, the server refuses the sync; the log line awaited below shows it
        // answered 503.
        server.setServing(false);

        device = BleTestHelper.connectedDevice("0201151613141718", "0702000000000000");
        BleTestHelper.idleUntil(() -> server.log.contains("POST /app/push/sync 503"), "sync refused");
        // Lets any handling of the refusal finish before the flag is read.
        BleTestHelper.idle();
        assertFalse(DBManager.getBixi(device.getAddress()).isSyncWithBO);

        server.setServing(true);
        device.goOutOfReach();
        // Waits for both the disconnection and BluetoothLeService dropping the address from its
        // CCC helper, so the next connection starts from a closed link.
        BleTestHelper.idleUntil(() -> !device.isConnected() && !BleTestHelper.service(BluetoothLeService.class)
                .getCCCHelper().containsKey(device.getAddress()), "device disconnected and its link closed");
        device.comeInReach();
        // A fresh connection is what triggers the second sync attempt.
        BleTestHelper.connect(device);
        BleTestHelper.idleUntil(() -> DBManager.getBixi(device.getAddress()).isSyncWithBO, "device synced");
        assertTrue(alice.devices.containsKey(device.getAddress()));
    }
}

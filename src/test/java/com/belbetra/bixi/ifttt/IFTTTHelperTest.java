/*
 * Checks the IFTTT gesture path against a local AccountServer. setUp adds a user and points the
 * app at the server. Each test then logs in or not, connects a device with the IFTTT and MUSIC
 * codes, and sends a gesture. A successful gesture leaves new tokens stored and the gesture name
 * pushed, a refused refresh pushes nothing, and a logged-out app contacts the server not at all.
 * tearDown leaves with the device before stopping the server.
 */
package com.belbetra.bixi.ifttt;

import android.content.Context;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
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
import org.robolectric.shadows.ShadowToast;

import static com.belbetra.bixi.standin.AccountLogin.leave;
import static com.belbetra.bixi.standin.AccountLogin.logIn;
import static com.belbetra.bixi.standin.AccountLogin.useServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IFTTTHelperTest {

    private static final String IFTTT = "0F02000000000000";
    private static final String MUSIC = "0201151613141718";

    private final Context context = RuntimeEnvironment.getApplication();
    private AccountServer server;
    /**
     * The user record is kept to read the pushed gestures and to check stored tokens against the
     * server.
     */
    private AccountServer.User alice;
    private BixiDevice device;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        alice = server.addUser("42", "Alice Martin", "alice", "alice@mail.test", "secret");
        useServer(server);
    }

    @After
    public void tearDown() throws Exception {
        // The device is still null if a test failed before connecting.
        if (device != null) {
            leave(device);
        }
        server.stop();
    }

    @Test
    public void gestureRefreshesTokenAndPushesGestureName() throws Exception {
        logIn("alice", "secret");
        String loginToken = PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN");
        device = BleTestHelper.connectedDevice(IFTTT, MUSIC);

        assertTrue(device.sendGesture(true, BixiDevice.LEFT_TO_RIGHT));
        BleTestHelper.idleUntil(() -> alice.gestures.size() == 1, "gesture pushed");

        assertEquals("swipe_left", alice.gestures.get(0));
        String token = PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN");
        // The stored access token has changed since log-in, and the server confirms that both
        // stored tokens belong to the user.
        assertFalse(token.equals(loginToken));
        assertTrue(server.isAccessToken(alice, token));
        assertTrue(server.isRefreshToken(alice, PreferencesHelper.getStringValue(context, "PREF_REFRESH_TOKEN")));
    }

    @Test
    public void failedRefreshPushesNothing() throws Exception {
        logIn("alice", "secret");
        String loginToken = PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN");
        server.revokeRefreshTokens(alice);
        device = BleTestHelper.connectedDevice(IFTTT, MUSIC);

        assertTrue(device.sendGesture(true, BixiDevice.TOP_TO_BOTTOM));
        // Waits for the server to log the refused token request, then settles so that any push
        // following it would have had time to arrive.
        BleTestHelper.idleUntil(() -> server.log.contains("POST /token 400"), "refresh refused");
        settle();

        assertTrue(alice.gestures.isEmpty());
        // After the refused refresh, the access token from log-in is kept.
        assertEquals(loginToken, PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN"));
    }

    @Test
    public void loggedOutMainScreenSaysLogInAndGestureIsNotSent() throws Exception {
        Robolectric.buildActivity(DeviceScanActivity.class).setup();
        device = BleTestHelper.connectedDevice(IFTTT, MUSIC);

        // Without a log-in, the scan screen shows the not-logged-in toast once the device
        // connects.
        assertEquals(context.getString(R.string.error_user_not_login), ShadowToast.getTextOfLatestToast());
        assertTrue(device.sendGesture(true, BixiDevice.LEFT_TO_RIGHT));
        settle();
        // An empty log means not even a token request was made.
        assertTrue(server.log.isEmpty());
    }

    /** Gives a request the app would wrongly make the time to reach the server. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling plus a 10 ms sleep give about 200 ms, so both background threads
        // and the main looper can make progress.
        for (int i = 0; i < 20; i++) {
            BleTestHelper.idle();
            Thread.sleep(10);
        }
    }
}

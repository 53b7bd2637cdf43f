package com.belbetra.bixi.standin;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the account jobs: points the app's ACCOUNT_SERVER_URL setting at the stand-in
 * server, plays the login page's part in the intro screen's web view, waits for the app's
 * background calls, and leaves a stand-in device quiet at a test's end.
 */
public final class AccountLogin {

    private AccountLogin() {
    }

    public static void useServer(AccountServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ACCOUNT_SERVER_URL", server.url()).commit();
    }

    /**
     * The user signs in on the page the web view loaded; the server's redirect to the callback
     * reaches the web view's client, as a real web view hands it on.
     */
    public static void signInOnPage(WebView webView, String username, String password) throws Exception {
        String callback = AccountServer.signIn(shadowOf(webView).getLastLoadedUrl(), username, password);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
    }

    /** Logs the user in from the intro screen, as a user does, and leaves it for the scan screen. */
    public static void logIn(String username, String password) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                SplashActivity.getIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        splash.findViewById(R.id.tvSplashLogin).performClick();
        signInOnPage(splash.findViewById(R.id.wvOAuth), username, password);
        waitUntil(splash::isFinishing);
    }

    /**
     * At a test's end: lets the device answer what the app still asks of it, then takes it out of
     * reach and waits for the device's thread, so that nothing of this test reaches the next one.
     */
    public static void leave(BixiDevice device) throws InterruptedException {
        int asked;
        do {
            asked = device.commands().size();
            for (int i = 0; i < 30; i++) {
                BleTestHelper.idle();
                Thread.sleep(10);
            }
        } while (device.commands().size() != asked);
        device.goOutOfReach();
        device.sendDebug("00");
        BleTestHelper.idle();
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

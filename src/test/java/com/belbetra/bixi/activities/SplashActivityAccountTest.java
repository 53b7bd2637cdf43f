/*
 * Exercises the intro screen's account flows against an AccountServer that the test creates with a
 * single user and stops after each test. Before every test, `setUp` registers the server through
 * `useServer` and only then builds the `SplashActivity`. The login test taps the login link and
 * signs in on the OAuth WebView. It then waits for the next activity and checks the scan screen,
 * the welcome toast, the stored tokens and the stored profile. The refused-code test hands a
 * callback URL straight to the WebViewClient and checks that nothing is stored. The sign-up test
 * checks the browser intent for the register page.
 */
package com.belbetra.bixi.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.AccountServer;
import com.belbetra.bixi.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.belbetra.bixi.standin.AccountLogin.signInOnPage;
import static com.belbetra.bixi.standin.AccountLogin.useServer;
import static com.belbetra.bixi.standin.AccountLogin.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityAccountTest {

    /**
     * Application context, used only to read back the preferences that the activity writes through
     * `PreferencesHelper`.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AccountServer server;
    /**
     * Kept so the token checks can ask the server whether a stored token was issued to this user,
     * rather than comparing literal strings.
     */
    private AccountServer.User alice;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        alice = server.addUser("42", "Alice Martin", "alice", "alice@mail.test", "secret");
        // Called before `buildActivity`, so the server is already in place when the activity is
        // created and its links are tapped.
        useServer(server);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so the next `setUp` works with a new one holding only
        // its own user.
        server.stop();
    }

    @Test
    public void logInFromIntroStoresTokensAndProfileThenOpensScan() throws Exception {
        splash.findViewById(R.id.tvSplashLogin).performClick();
        WebView page = splash.findViewById(R.id.wvOAuth);
        // The login tap must reveal the OAuth page first, because `signInOnPage` then drives this
        // same WebView.
        assertEquals(View.VISIBLE, page.getVisibility());

        signInOnPage(page, "alice", "secret");
        // The code exchange finishes asynchronously, so this polls until an activity has been
        // started. `peek` leaves the intent queued, so `getNextStartedActivity` below still
        // returns it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(DeviceScanActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Welcome Alice Martin", ShadowToast.getTextOfLatestToast());
        // The tokens are opaque, so their validity is judged by the server that issued them.
        assertTrue(server.isAccessToken(alice, PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN")));
        assertTrue(server.isRefreshToken(alice, PreferencesHelper.getStringValue(context, "PREF_REFRESH_TOKEN")));
        // The three values are the id, login name and display name given to `addUser` in `setUp`.
        assertEquals("42", PreferencesHelper.getStringValue(context, "PREF_LOGIN_ID"));
        assertEquals("alice", PreferencesHelper.getStringValue(context, "PREF_LOGIN_USERNAME"));
        assertEquals("Alice Martin", PreferencesHelper.getStringValue(context, "PREF_USER_NAME"));
    }

    @Test
    public void refusedCodeShowsErrorAndStays() {
        splash.findViewById(R.id.tvSplashLogin).performClick();
        WebView page = splash.findViewById(R.id.wvOAuth);

        // Skips the sign-in page and gives the client a redirect carrying a code the server never
        // issued, so the exchange is rejected.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bixi-app://oauth2callback?code=forged");
        String error = context.getString(R.string.login_toast_error);
        // The rejection arrives asynchronously; the error toast text is the signal that it has
        // been handled.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // An unset preference reads back as null, so this proves no access token was written.
        assertNull(PreferencesHelper.getStringValue(context, "PREF_ACCESS_TOKEN"));
    }

    @Test
    public void signUpFromIntroOpensBrowserOnSignUpPage() {
        splash.findViewById(R.id.tvSplashSignin).performClick();

        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected address is built from the server's own base URL, so it follows whichever
        // server `useServer` registered.
        assertEquals(server.url() + "register", browser.getDataString());
    }
}

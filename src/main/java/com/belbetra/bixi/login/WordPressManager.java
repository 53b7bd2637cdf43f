/*
 * Sends the user's bixi registration, gesture events and token refreshes to the account server
 * through the Retrofit service that WordpressAPI builds. Each call goes through getService, which
 * wraps the shared OkHttpClient with an interceptor that adds the bearer header. It then enqueues
 * the call and reports through a listener or only through the log. The singleton keeps the last
 * token passed to getInstance and refreshToken uses it, so getInstance must be called with the
 * current access token before a refresh.
 */
package com.belbetra.bixi.login;

import android.util.Log;

import com.belbetra.bixi.BixiApplication;
import com.belbetra.bixi.login.bean.AccessTokenResponse;
import com.belbetra.bixi.login.bean.BasicResponse;
import com.belbetra.bixi.login.bean.RefreshTokenRequest;
import com.belbetra.bixi.login.bean.ResponseSync;
import com.belbetra.bixi.utils.PreferencesHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls the account server's WordpressWS services for the logged-in user. Every request carries
 * "Authorization: Bearer <token>": the token given to getInstance for the refresh, the token
 * passed to the call otherwise. Callbacks arrive on the main thread.
 */
public class WordPressManager {

    private static final String LOG_TAG = WordPressManager.class.getSimpleName();

    /**
     * Created lazily without locking and shared by every caller.
     */
    private static WordPressManager manager;

    private final OkHttpClient httpClient = new OkHttpClient();
    private String accessToken;

    public interface ISendBixiListener {
        void onSentBixiInfo(boolean error, String bixiMac);
    }

    public interface IRefreshTokenListener {
        void onAccessTokenReceive(String newToken);
    }

    public static WordPressManager getInstance(String accessToken) {
        if (manager == null) {
            manager = new WordPressManager();
        }
        // This runs on every call, not only on creation, so the last caller's token is the one
        // later refreshes send.
        manager.accessToken = accessToken;
        return manager;
    }

    /**
     * Shares the connections of httpClient; only the token differs between the services.
     */
    private WordpressWS getService(final String token) {
        // newBuilder keeps the parent client's connection pool and dispatcher. The interceptor is
        // added only to this copy, so tokens of different calls don't mix.
        OkHttpClient client = httpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // header() replaces any Authorization value already on the request, so each
                // request carries exactly one.
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token)
                        .build());
            }
        }).build();
        return WordpressAPI.createService(BixiApplication.getInstance(), client);
    }

    /**
     * The device name is not sent: app/push/sync takes id, serial, mac, lat and lng.
     */
    public void sendInfoBixi(String token, String loginId, String name, String serial, final String mac,
                             float lat, float lng, final ISendBixiListener listener) {
        String encodedMac;
        try {
            // The mac is percent-encoded before it reaches the service; for example, the colon of
            // "AA:BB" becomes "%3A", giving "AA%3ABB".
            encodedMac = URLEncoder.encode(mac, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run. Rethrowing it
            // unchecked keeps the method signature free of checked exceptions.
            throw new IllegalStateException(e);
        }
        getService(token).sendInfoBixi(loginId, serial, encodedMac, lat, lng).enqueue(new Callback<ResponseSync>() {
            @Override
            public void onResponse(Call<ResponseSync> call, Response<ResponseSync> response) {
                Log.d(LOG_TAG, "sendInfoBixi HTTP " + response.code());
                // Any non-2xx status counts as an error and the body is not read. The original
                // mac, not the encoded one, is handed back so the caller can match it to its bixi.
                listener.onSentBixiInfo(!response.isSuccessful(), mac);
            }

            @Override
            public void onFailure(Call<ResponseSync> call, Throwable t) {
                Log.e(LOG_TAG, "sendInfoBixi failed", t);
                // Network failures and replies that cannot be parsed both end here, and both are
                // reported as errors.
                listener.onSentBixiInfo(true, mac);
            }
        });
    }

    /**
     * A new refresh token in the reply replaces the stored one; the listener is only called with a
     * new access token.
     */
    public void refreshToken(String refreshToken, final IRefreshTokenListener listener) {
        RefreshTokenRequest request = new RefreshTokenRequest(refreshToken, WordpressAPI.CLIENT_ID);
        getService(accessToken).refreshToken(request).enqueue(new Callback<AccessTokenResponse>() {
            @Override
            public void onResponse(Call<AccessTokenResponse> call, Response<AccessTokenResponse> response) {
                AccessTokenResponse tokens = response.body();
                // The reply counts only when the status is 2xx, a body was parsed and it holds an
                // access token. Otherwise only the log records it and the listener is not called.
                if (response.isSuccessful() && tokens != null && tokens.getAccess_token() != null) {
                    // A reply without a refresh token leaves the stored one in place, so the next
                    // refresh reuses it.
                    if (tokens.getRefresh_token() != null) {
                        PreferencesHelper.saveString(BixiApplication.getInstance(), "PREF_REFRESH_TOKEN", tokens.getRefresh_token());
                    }
                    listener.onAccessTokenReceive(tokens.getAccess_token());
                } else {
                    Log.e(LOG_TAG, "refreshToken HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AccessTokenResponse> call, Throwable t) {
                Log.e(LOG_TAG, "refreshToken failed", t);
            }
        });
    }

    public void sendGesture(String token, String profile, String gesture) {
        // The outcome is only logged; no caller is told.
        getService(token).sendGesture(profile, gesture).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                Log.d(LOG_TAG, "sendGesture HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Log.e(LOG_TAG, "sendGesture failed", t);
            }
        });
    }
}

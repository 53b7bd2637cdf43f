/*
 * Runs the OAuth2 authorisation-code login against the account server and fetches the user's
 * profile. The browser opens getAuthorizationUrl, and the server redirects to REDIRECT_URI with a
 * code. getAccessToken exchanges that code for tokens, then getProfilInfo reads the profile with
 * the access token. createService is shared with WordPressManager, which passes its own client
 * carrying the bearer header.
 */
package com.belbetra.bixi.login;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbetra.bixi.BixiApplication;
import com.belbetra.bixi.login.bean.AccessTokenResponse;
import com.belbetra.bixi.login.bean.ProfilInfoResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * OAuth2 login on the account server. Every address is relative to one base address, read from
 * the default preferences key ACCOUNT_SERVER_URL (must end with "/"):
 * sign-up page "register", authorisation page "authorize", tokens "token", profile "me", and the
 * WordpressWS services. Callbacks arrive on the main thread.
 */
public class WordpressAPI {

    private static final String LOG_TAG = WordpressAPI.class.getSimpleName();

    public static final String PREF_ACCOUNT_SERVER_URL = "ACCOUNT_SERVER_URL";
    public static final String DEFAULT_ACCOUNT_SERVER_URL = "https://account.example/";

    /**
     * Sent with the authorisation request and with every token request, so the server must know
     * this client and its redirect address.
     */
    static final String CLIENT_ID = "bixi-app";
    /**
     * Must equal the value sent to "authorize", because OAuth2 requires the same redirect_uri on
     * the code exchange.
     */
    static final String REDIRECT_URI = "bixi-app://oauth2callback";

    private static WordpressAPI wordpressAPI;

    public interface IOnAccessTokenReceived {
        void onAccessTokenReceived(String accessToken, String refreshToken);

        void onError(String message);
    }

    public interface IOnProfilInfoReceived {
        void onProfilInfoReceived(String name, String id, String url, String username, String email);

        void onError(String message);
    }

    /**
     * Created lazily without locking. The instance holds no state; only getAuthorizationUrl is
     * reached through it.
     */
    public static WordpressAPI instance() {
        if (wordpressAPI == null) {
            wordpressAPI = new WordpressAPI();
        }
        return wordpressAPI;
    }

    static String getServerUrl(Context context) {
        // A missing preference falls back to DEFAULT_ACCOUNT_SERVER_URL. Retrofit rejects a base
        // address that does not end with "/".
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_ACCOUNT_SERVER_URL, DEFAULT_ACCOUNT_SERVER_URL);
    }

    /**
     * The base address is read at each call, so a changed setting applies to the next request.
     */
    static WordpressWS createService(Context context, OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getServerUrl(context));
        // Null keeps Retrofit's own default client, which the login calls use because they carry
        // no interceptor.
        if (client != null) {
            builder.client(client);
        }
        // The Gson converter fills the bean classes by JSON field name, such as access_token,
        // refresh_token or id.
        return builder.build().create(WordpressWS.class);
    }

    public static String getSigninUrl() {
        // Plain concatenation, so with a base address ending in "/" the result is the base address
        // followed by "register".
        return getServerUrl(BixiApplication.getInstance()) + "register";
    }

    public String getAuthorizationUrl() {
        // appendQueryParameter encodes each value, so the ":" and "/" of REDIRECT_URI are escaped
        // in the query.
        return Uri.parse(getServerUrl(BixiApplication.getInstance()) + "authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build().toString();
    }

    public static void getAccessToken(Context context, String code, final IOnAccessTokenReceived listener) {
        // Fields of the authorisation-code grant, sent by name, so the HashMap's order has no
        // effect.
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "authorization_code");
        body.put("code", code);
        body.put("redirect_uri", REDIRECT_URI);
        body.put("client_id", CLIENT_ID);
        createService(context, null).getAccessToken(body).enqueue(new Callback<AccessTokenResponse>() {
            @Override
            public void onResponse(Call<AccessTokenResponse> call, Response<AccessTokenResponse> response) {
                AccessTokenResponse tokens = response.body();
                // A 2xx reply with no access token still counts as an error. The refresh token may
                // be null and is passed on as it is.
                if (response.isSuccessful() && tokens != null && tokens.getAccess_token() != null) {
                    listener.onAccessTokenReceived(tokens.getAccess_token(), tokens.getRefresh_token());
                } else {
                    // On an HTTP error only the status code reaches the listener; the error body
                    // is not read.
                    listener.onError("token: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AccessTokenResponse> call, Throwable t) {
                Log.e(LOG_TAG, "getAccessToken failed", t);
                // t.getMessage() can be null, so onError may receive null.
                listener.onError(t.getMessage());
            }
        });
    }

    public static void getProfilInfo(Context context, String accessToken, final IOnProfilInfoReceived listener) {
        // The token is passed as an explicit header argument here, because this service uses the
        // default client without an interceptor.
        createService(context, null).getProfilInfo("Bearer " + accessToken).enqueue(new Callback<ProfilInfoResponse>() {
            @Override
            public void onResponse(Call<ProfilInfoResponse> call, Response<ProfilInfoResponse> response) {
                ProfilInfoResponse profil = response.body();
                // A reply with no id is treated as an error even with a 2xx status; the other
                // fields may be null.
                if (response.isSuccessful() && profil != null && profil.id != null) {
                    listener.onProfilInfoReceived(profil.name, profil.id, profil.url, profil.username, profil.email);
                } else {
                    listener.onError("me: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ProfilInfoResponse> call, Throwable t) {
                Log.e(LOG_TAG, "getProfilInfo failed", t);
                listener.onError(t.getMessage());
            }
        });
    }
}

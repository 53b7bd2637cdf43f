/*
 * Turns a swipe action string into a configured HTTP call. manageHttpAction drops the first two
 * characters, maps the remaining gesture code to a direction name, and reads that direction's URI,
 * method code and body from preferences. It then builds a Retrofit SenderWS on the shared
 * OkHttpClient, using the URI as base URL, and enqueues GET, POST, DELETE or PUT. POST and PUT
 * send the body parsed by toFieldMap as form fields, and the outcome is only logged.
 */
package com.belbetra.bixi.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belbetra.bixi.utils.BixiConstants;
import com.belbetra.bixi.utils.BixiGattAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the HTTP request that ConfigurationHttpFragment stored in "PREF_PROFILE_USER" for a swipe:
 * PREF_PARAM_HTTP_URI_, PREF_PARAM_HTTP_METHODE_ and PREF_PARAM_HTTP_VALUESMAP_ followed by
 * LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM or BOTTOM_TOP. Other gestures send nothing.
 */
public class HttpHelper {

    private static final String TAG = HttpHelper.class.getSimpleName();

    private static HttpHelper helper;

    /**
     * Every Retrofit instance built here reuses this one OkHttpClient, so they share its
     * connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static HttpHelper getInstance() {
        if (helper == null) {
            helper = new HttpHelper();
        }
        return helper;
    }

    public void manageHttpAction(Context aContext, String valueAction) {
        // The first two characters are not part of the gesture code; valueAction must be at least
        // two characters long or substring throws.
        String gesture = valueAction.substring(2, valueAction.length());
        String direction;
        if (gesture.equals(BixiGattAttributes.L2R_VALUE)) {
            direction = "LEFT_RIGHT";
        } else if (gesture.equals(BixiGattAttributes.R2L_VALUE)) {
            direction = "RIGHT_LEFT";
        } else if (gesture.equals(BixiGattAttributes.T2B_VALUE)) {
            direction = "TOP_BOTTOM";
        } else if (gesture.equals(BixiGattAttributes.B2T_VALUE)) {
            direction = "BOTTOM_TOP";
        } else {
            return;
        }

        SharedPreferences preferences = aContext.getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        String url = preferences.getString("PREF_PARAM_HTTP_URI_" + direction, null);
        // -1 is returned when no method is stored; call stays null unless a HttpSenderAction
        // constant equals -1.
        int method = preferences.getInt("PREF_PARAM_HTTP_METHODE_" + direction, -1);
        String body = preferences.getString("PREF_PARAM_HTTP_VALUESMAP_" + direction, null);
        if (url == null || url.isEmpty()) {
            Log.d(TAG, "No HTTP request set for " + direction);
            return;
        }
        // SenderWS sends to "./", so the stored URI itself must be the base URL.
        if (!url.endsWith("/")) {
            url += "/";
        }

        SenderWS service;
        try {
            // baseUrl throws IllegalArgumentException for text that does not parse as an http or
            // https URL, such as one with no scheme, so a bad stored URI is only logged.
            service = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(url)
                    .build()
                    .create(SenderWS.class);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid URI for " + direction + ": " + url);
            return;
        }

        Call<ResponseBody> call = null;
        // An unknown method code matches no case, leaves call null and sends nothing.
        switch (method) {
            case BixiConstants.HttpSenderAction.GET:
                call = service.get();
                break;
            case BixiConstants.HttpSenderAction.POST:
                call = service.post(toFieldMap(body));
                break;
            case BixiConstants.HttpSenderAction.DELETE:
                call = service.delete();
                break;
            case BixiConstants.HttpSenderAction.PUT:
                call = service.put(toFieldMap(body));
                break;
        }

        if (call != null) {
            // enqueue runs the call asynchronously, so manageHttpAction returns at once and only
            // these callbacks see the result.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d(TAG, call.request().method() + " " + call.request().url() + " -> HTTP " + response.code());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, call.request().method() + " " + call.request().url() + " failed: " + t.getMessage());
                }
            });
        }
    }

    /**
     * The body text holds key=value pairs separated by "&" or line breaks, e.g. "a=1&b=2". A pair
     * without "=" is a key with an empty value; blank pairs are skipped. Keys and values are trimmed,
     * kept in typed order and form-encoded when sent.
     */
    private static Map<String, String> toFieldMap(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        // A null body means nothing is stored, which gives an empty map.
        if (body == null) {
            return fields;
        }
        // Runs of separators collapse into one split, e.g. "a=1&&b\nc = 3" gives the pairs "a=1",
        // "b" and "c = 3", and so {a=1, b=, c=3}.
        for (String pair : body.split("[&\\r\\n]+")) {
            if (pair.trim().isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                // A repeated key overwrites the earlier value but keeps the first key's place in
                // the LinkedHashMap.
                fields.put(pair.trim(), "");
            } else {
                // Only the first "=" splits the pair, so "q=a=b" gives key q with value "a=b".
                fields.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        return fields;
    }
}

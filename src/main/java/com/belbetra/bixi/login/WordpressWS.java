/*
 * Retrofit declarations of the login and device-push HTTP calls, with paths resolved against the
 * base URL given when the service is built. Each method only returns an unexecuted Call, so
 * callers must execute or enqueue it. Token, profile and push endpoints return typed beans through
 * the configured converter.
 */
package com.belbetra.bixi.login;

import com.belbetra.bixi.login.bean.AccessTokenResponse;
import com.belbetra.bixi.login.bean.BasicResponse;
import com.belbetra.bixi.login.bean.ProfilInfoResponse;
import com.belbetra.bixi.login.bean.RefreshTokenRequest;
import com.belbetra.bixi.login.bean.ResponseSync;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WordpressWS {
    /*
     * REST services
     */
    @POST("token")
    Call<AccessTokenResponse> refreshToken(@Body RefreshTokenRequest body);

    /**
     * Exchanges the authorisation code; the map is sent as a JSON object (grant_type, code,
     * redirect_uri, client_id).
     */
    @POST("token")
    Call<AccessTokenResponse> getAccessToken(@Body Map<String, String> body);

    /**
     * The header value is sent verbatim, so the caller must supply the complete Authorization
     * value, including any scheme prefix.
     */
    @GET("me")
    Call<ProfilInfoResponse> getProfilInfo(@Header("Authorization") String authorization);

    /**
     * With encoded = true, map keys and values are written into the form body as given, so the
     * caller must URL-encode them beforehand.
     */
    @FormUrlEncoded
    @POST("app/push/sync")
    Call<ResponseSync> sendInfoBixi(@FieldMap(encoded = true) Map<String, String> params);

    /**
     * Same endpoint with fixed fields: only mac skips Retrofit's URL encoding, while id and serial
     * are encoded automatically and the floats are sent as their string forms.
     */
    @FormUrlEncoded
    @POST("app/push/sync")
    Call<ResponseSync> sendInfoBixi(@Field("id") String id, @Field("serial") String serial, @Field(value = "mac", encoded = true) String mac, @Field("lat") float lat, @Field("lng")float lng);

    @FormUrlEncoded
    @POST("app/push/gesture")
    Call<BasicResponse> sendGesture(@Field("profile") String profile, @Field("gesture") String gesture);
}

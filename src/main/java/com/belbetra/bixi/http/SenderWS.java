/*
 * Declares the five Retrofit calls the sender can make, each aimed at "./" so the request goes to
 * the base URL itself. POST, PUT and PATCH send the map as a form-url-encoded body, while GET and
 * DELETE send no body.
 */
package com.belbetra.bixi.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface SenderWS {

    @GET("./")
    Call<ResponseBody> get();

    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> post(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @PUT("./")
    Call<ResponseBody> put(@FieldMap Map<String,String> map);

    @DELETE("./")
    Call<ResponseBody> delete();

    @FormUrlEncoded
    @PATCH("./")
    Call<ResponseBody> patch(@FieldMap Map<String,String> map);
}

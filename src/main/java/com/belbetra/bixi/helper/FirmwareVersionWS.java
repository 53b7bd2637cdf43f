/*
 * Retrofit call that GETs the base URL and returns the raw body.
 */
package com.belbetra.bixi.helper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FirmwareVersionWS {
    @GET("./")
    Call<ResponseBody> getVersion();
}

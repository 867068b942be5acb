/*
 * Retrofit service for the device's commissioning endpoints. Every path starts with a slash, so
 * Retrofit resolves it against the host root and drops any path in the base URL. Per-call
 * CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT headers carry 10000 on most calls and 5000 on
 * cert upload and keep_alive.
 */
package com.evnelio.setapp_lib;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommissioningApi {
    @GET("/mobile/commissioning/v1/identity")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<ResponseBody> getIdentity(@Query("api_version") String apiVersion);

    @GET("/mobile/commissioning/v1/status")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<ResponseBody> getStatus();

    @GET("/mobile/commissioning/v1/communication")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<ResponseBody> getCommunication();

    @GET("/mobile/commissioning/v1/device_identity_status")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<ResponseBody> getDeviceIdentityStatus();

    /**
     * Returns Call<Void>, so only the status matters and the response body is discarded. This path
     * sits under /web rather than /mobile/commissioning.
     */
    @POST("/web/v1/communication/wifi/ap_off")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<Void> turnOffAccessPoint();

    @POST("/mobile/commissioning/v1/cert")
    @Headers({"CONNECT_TIMEOUT:5000","READ_TIMEOUT:5000","WRITE_TIMEOUT:5000"})
    Call<ResponseBody> uploadCert(@Body RequestBody certs);

    @GET("/mobile/commissioning/v1/keep_alive")
    @Headers({"CONNECT_TIMEOUT:5000","READ_TIMEOUT:5000","WRITE_TIMEOUT:5000"})
    Call<ResponseBody> keepAlive();
}

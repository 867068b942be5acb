/*
 * Two Retrofit GET calls that send an integer appId query and deserialize the reply into
 * DeviceCredentials. Their paths lack a leading slash, so they resolve beneath the base URL's
 * path.
 */
package com.evnelio.setapp_lib;

import com.evnelio.setapp_lib.device.DeviceCredentials;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Endpoints for fetching access tokens.
 */
public interface TokenApi {

    @GET("portia/token/public")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<DeviceCredentials> getPublicToken(@Query("appId") int appId);

    @GET("portia/token")
    @Headers({"CONNECT_TIMEOUT:10000","READ_TIMEOUT:10000","WRITE_TIMEOUT:10000"})
    Call<DeviceCredentials> getToken(@Query("appId") int appId);
}

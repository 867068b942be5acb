/*
 * Lazily created singleton holding two Retrofit service proxies. TokenApi is built from the
 * parent's gsonRetrofit each time loadBaseUrl runs. CommissioningApi is assigned only in
 * initClient, which initRetrofit reaches. It comes from a second Retrofit whose OkHttp client adds
 * TokenManager.AuthInterceptor and whose base URL is PortiaManager's IP address. Each getter calls
 * loadBaseUrl while its proxy is still null.
 */
package com.evnelio.setapp_lib;

import app.api.RetrofitNetworkClient;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class ApiClient extends RetrofitNetworkClient {

    private CommissioningApi commissioningApi;
    private TokenApi tokenApi;

    private static ApiClient instance = null;

    protected OkHttpClient httpClient;
    private Retrofit retrofit2;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    @Override
    public void loadBaseUrl() {
        super.loadBaseUrl();
        tokenApi = gsonRetrofit.create(TokenApi.class);
    }


    @Override
    public void initRetrofit(final String _baseUrl) {
        logLevel = HttpLoggingInterceptor.Level.BASIC;
        super.initRetrofit(_baseUrl);
        initClient();
    }

    public CommissioningApi getCommissioningApi() {
        if (commissioningApi == null) {
            loadBaseUrl();
        }
        return commissioningApi;
    }

    public TokenApi getTokenApi() {
        if (tokenApi == null) {
            loadBaseUrl();
        }
        return tokenApi;
    }

    public void initClient() {
        OkHttpClient.Builder b = newClientBuilder();
        b.addInterceptor(new TokenManager.AuthInterceptor());
        httpClient = b.build();

        // No converter factory is added, so CommissioningApi can only use raw ResponseBody, Void
        // and RequestBody types. TokenApi, which returns DeviceCredentials, is created from
        // gsonRetrofit instead.
        retrofit2 = new Retrofit.Builder()
                .baseUrl(PortiaManager.getInstance().getIpAddress())
                .client(httpClient)
                .build();

        commissioningApi = retrofit2.create(CommissioningApi.class);
    }


    @Override
    public void cancelAll() {
        super.cancelAll();
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
        }
    }
}

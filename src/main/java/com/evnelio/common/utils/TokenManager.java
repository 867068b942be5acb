/*
 * Keeps the user's OAuth access token both in the static field currentToken and as Gson JSON in
 * the private preferences file token_sp, and refreshes it against an OpenID Connect token endpoint
 * through a Retrofit service. saveToken and loadToken keep the field and the stored copy in step.
 * refreshToken loads the stored token, posts its refresh token with a Basic client header and
 * saves the new token, and clearToken empties both copies.
 */
package com.evnelio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.evnelio.common.models.AccessTokenModel;

import app.core.AppSession;
import app.core.RegistrationState;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * class for managing json web token (token) operations
 */
public class TokenManager {

    /**
     * Form-encoded POST to the token path, relative to the Retrofit base URL, sending grant_type
     * and refresh_token as fields.
     */
    private interface TokenService {
        @SuppressWarnings("SameParameterValue")
        @FormUrlEncoded
        @Headers("Content-Type:application/x-www-form-urlencoded")
        @POST("protocol/openid-connect/token")
        Call<AccessTokenModel> requestRefreshedToken(@Header("Authorization") String authorization,
                                                     @Field("grant_type") String grandType,
                                                     @Field("refresh_token") String refreshToken);
    }

    private static TokenService tokenService;
    /**
     * Last token saved or loaded; null after clearToken or before any load.
     */
    public static AccessTokenModel currentToken;

    private static String clientId;

    static {

        HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.BODY;
        clientId = "<CLIENT_ID>";
    }


    public static void saveToken(Context context, AccessTokenModel accessTokenModel) {
        currentToken = accessTokenModel;
        SharedPreferences sp = context.getSharedPreferences("token_sp", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String tokenJsonStr = gson.toJson(accessTokenModel);
        sp.edit().putString("token_object", tokenJsonStr).commit();
    }

    @Nullable
    public static AccessTokenModel loadToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("token_sp", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("token_object", "");
        AccessTokenModel tkn = null;
        if (json.isEmpty()) {
            return null;
        } else {
            tkn = gson.fromJson(json, AccessTokenModel.class);
            currentToken = tkn;
        }
        return tkn;
    }

    /**
     * Blocks on call.execute(), so it must run off the Android main thread; synchronized allows
     * only one refresh at a time, and a token must already be stored.
     */
    public synchronized static void refreshToken(Context context) {
        AccessTokenModel tokenModel = loadToken(context);
        // The Basic credential is the Base64 of the client ID followed by ':' with nothing after
        // it, encoded without line breaks and URL-safe.
        Call<AccessTokenModel> call = tokenService.requestRefreshedToken("Basic " + android.util.Base64.encodeToString((clientId + ":").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE),
                "refresh_token",
                tokenModel.getRefreshToken());
        Response<AccessTokenModel> execute = null;
        try {
            execute = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SSOUtil", "token refreshed response failed. reason:" + e.getMessage());
            // A network failure returns without changing the login state, unlike an error response
            // below.
            return;
        }
        if (execute == null || !execute.isSuccessful()) {
            String reason = "";
            if (execute != null) {
                reason = execute.message();
            }
            Log.d("SSOUtil", "token refreshed failed. reason:" + reason);
            // Any unsuccessful response marks the user as logged out through the registration
            // listener.
            RegistrationState.getInstance().getListener().setLoggedIn(false);
        } else {
            AccessTokenModel body = execute.body();
            // update the creation time stamp
            body.setTimeInMillis(System.currentTimeMillis());
            TokenManager.saveToken(context, body);
            // Only a hash of the new access token is logged, not the token itself.
            Log.d("SSOUtil", "token refreshed! token hash = " + body.getAccessToken().hashCode());
        }
    }


    public static void clearToken(Context context) {
        currentToken = null;
        SharedPreferences sp = context.getSharedPreferences("token_sp", Context.MODE_PRIVATE);
        // clear() removes every key in token_sp, not just token_object.
        sp.edit().clear().commit();
    }

    public static boolean isMapperApp() {
        return "com.developica.evnelio.mapper".equals(AppSession.getInstance().getContext().getPackageName());
    }

}

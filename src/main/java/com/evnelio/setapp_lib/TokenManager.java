/*
 * Keeps the app's JWT and its public key in the ACTIVATOR_SHARED preferences, under separate keys
 * when demo mode is on, and refreshes them from the backend. updateAuthToken fetches new
 * credentials and saveTokens writes both values, while updatePublicKey sends the stored key to the
 * commissioning API. AuthInterceptor reads the stored JWT for every outgoing OkHttp request, adds
 * it as a header, and on error responses logs the decoded error code, reports a failed token
 * update on 403 and triggers updatePublicKey on 400. Demo mode is checked on every read and write,
 * so toggling it switches which stored pair is used.
 */
package com.evnelio.setapp_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.device.DeviceCredentials;

import app.core.AppSession;
import app.core.RegistrationState;
import app.api.ApiServices;
import app.chart.SettingsPrefs;

import errors.BadRequest;
import errors.Forbidden;
import errors.InternalError;
import errors.Unauthorized;

import protocol.TokenRequest;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenManager {
    private static TokenManager instance;
    /**
     * Header name the interceptor puts the JWT under.
     */
    public static String accessTokenKey = "access_token";

    /**
     * At most one call of each kind is kept; starting a new one cancels the one held here.
     */
    private Call<DeviceCredentials> tokenCall;
    private Call<ResponseBody> publicKeyCall;

    /**
     * Written with apply, so the value is in memory at once and reaches disk asynchronously; a
     * null value removes the key, which clearSession relies on.
     */
    private static void storePublicKey(String publicKey) {
        SharedPreferences.Editor editor = AppSession.getInstance().getContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE).edit();
        String key = "PUBLIC";
        if (SettingsPrefs.getInstance().isInDemoMode()) {
            key = "INSPECTOR_PUBLIC";
        }
        editor.putString(key, publicKey);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored under the current mode's key.
     */
    public static String getJwt() {
        String accessToken = null;
        SharedPreferences prefs = AppSession.getInstance().getContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE);
        String key = "";
        if (SettingsPrefs.getInstance().isInDemoMode()) {
            key = "INSPECTOR_JWT";
        }
        accessToken = prefs.getString(key, null);

        return accessToken;
    }

    private static String getPublicKey() {
        String pk = null;
        SharedPreferences pref = AppSession.getInstance().getContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE);
        String key = "PUBLIC";
        if (SettingsPrefs.getInstance().isInDemoMode()) {
            key = "INSPECTOR_PUBLIC";
        }
        pk = pref.getString(key, null);
        return pk;
    }

    /**
     * Reads only the exp claim: the middle of exactly three dot-separated parts is
     * base64url-decoded and parsed as JSON, and the token counts as valid while the current epoch
     * second is below exp, e.g. exp 1000 is valid at second 999 and expired at 1000. A missing
     * token or exp, another part count, or a decode or parse error gives false.
     */
    public static boolean isJwtValid() {
        String jwt = getJwt();
        if (!TextUtils.isEmpty(jwt)) {
            String[] tokenParts = jwt.split("\\.");
            if (tokenParts.length == 3) {
                String encodedJwtPayload = tokenParts[1];
                try {
                    byte[] data = Base64.decode(encodedJwtPayload, Base64.URL_SAFE);
                    String decodedJwtPayload = new String(data);
                    JSONObject jwtJsonObject = new JSONObject(decodedJwtPayload);
                    if (jwtJsonObject.has("exp")) {
                        long exp = jwtJsonObject.getLong("exp");
                        long currentEpoch = Calendar.getInstance().getTimeInMillis() / 1000;
                        if (currentEpoch < exp) {
                            return true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("Failed to decode jwt:" + e.getMessage());

                }
            }
        }
        return false;
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized TokenManager getInstance() {

        if (instance == null)
            instance = new TokenManager();
        return instance;
    }

    /**
     * Resends the stored public key and returns without a request when no key is stored; nothing
     * is saved from the response, success only logs and records an analytics event.
     */
    public void updatePublicKey() {
        AppLogger.debug("Trying to update public key..");
        if (TextUtils.isEmpty(getPublicKey())) {
            Crashlytics.logException(new Exception("public key is missing, can't update it."));
            AppLogger.error("public key is missing, can't update it.");
            return;
        }

        String publicKey = getPublicKey();
        if (TextUtils.isEmpty(publicKey)) {
            AppLogger.error("public is missing, unable to update public key");
            Crashlytics.logException(new Exception("public is missing, unable to update public key"));
            return;
        }
        // Cancelling the previous upload keeps one request in flight; its onFailure then sees
        // isCanceled and stays silent.
        if (publicKeyCall != null) {
            publicKeyCall.cancel();
        }
        TokenRequest tokenRequest = new TokenRequest(getPublicKey());
        // The key travels protobuf-encoded in a TokenRequest, sent with the protobuf media type.
        final byte[] outData = TokenRequest.ADAPTER.encode(tokenRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), outData);
        publicKeyCall = ApiClient.getInstance().getCommissioningApi().uploadCert(body);
        publicKeyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = "updatePublicKey: Failed -> " + t.getMessage();
                if (!call.isCanceled()) {
                    AppLogger.error(msg);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AppLogger.debug("updatePublicKey succeeded");
                        FirebaseAnalytics.getInstance(AppSession.getInstance().getContext()).logEvent("Jwt_Public_Change", new Bundle());
                    }
                } else {
                    AppLogger.debug("updatePublicKey not successful. code: " + response.code());
                }
            }
        });
    }

    /**
     * Removes both entries for the current mode only; the other mode's pair stays stored.
     */
    public static void clearSession() {
        storeJwt(null);
        storePublicKey(null);
    }

    /**
     * onTokenUpdateFailed carries isJwtValid for the previously stored token at the time of
     * failure, so a caller can go on with a token that has not yet expired.
     */
    public interface TokenCallback {
        void onSuccess();

        void onTokenUpdateFailed(boolean tokenWasValid);
    }

    /**
     * Code sent to the backend to tell which app the jwt is needed for
     */
    public enum AppType {
        SETAPP(0),
        MY_EVNELIO(1);

        /**
         * Sent as the argument of the token API call.
         */
        private int code;

        AppType(int code) {
            this.code = code;
        }
    }

    /**
     * Fetches from getPublicToken in demo mode and getToken otherwise. A call replaced by a newer
     * one is cancelled and its callback returns early, so only the newest request reports to its
     * TokenCallback.
     */
    public void updateAuthToken(AppType appType, final TokenCallback callback) {

        String msg = "Trying to update authentication token..";
        if (SettingsPrefs.getInstance().isInDemoMode()) {
            msg += "(View Only)";
        }
        AppLogger.debug(msg);
        if (tokenCall != null) {
            tokenCall.cancel();
        }

        if (SettingsPrefs.getInstance().isInDemoMode()) {
            tokenCall = ApiClient.getInstance().getTokenApi().getPublicToken(appType.code);
        } else {
            tokenCall = ApiClient.getInstance().getTokenApi().getToken(appType.code);
        }

        tokenCall.enqueue(new Callback<DeviceCredentials>() {
            @Override
            public void onFailure(Call<DeviceCredentials> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                boolean tokenValid = TokenManager.isJwtValid();

                String msg = "UpdateAuthenticationToken: Failed -> " + t.getMessage() + " (Previous token Valid: " + tokenValid + ")";

                AppLogger.debug(msg);
                if (callback != null) {
                    callback.onTokenUpdateFailed(tokenValid);
                }

            }

            @Override
            public void onResponse(Call<DeviceCredentials> call, Response<DeviceCredentials> response) {
                // A success code with an empty body is handled as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    AppLogger.debug("Token updated successfully.");
                    String key = "Jwt_Fetched_Successfully";
                    if (SettingsPrefs.getInstance().isInDemoMode()) {
                        key = "Jwt_Inspector_Fetched_Successfully";
                    }
                    FirebaseAnalytics.getInstance(AppSession.getInstance().getContext()).logEvent(key, new Bundle());
                    DeviceCredentials tokenResponse = response.body();
                    // Saved before onSuccess so the callback already sees the new token through
                    // getJwt.
                    saveTokens(tokenResponse);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    AppLogger.debug("Unable to update token: " + response.message());
                    if (callback != null) {
                        boolean tokenValid = TokenManager.isJwtValid();
                        callback.onTokenUpdateFailed(tokenValid);
                    }
                }

            }
        });
    }

    /**
     * Both values go under the keys of the mode active when the response arrives, not when the
     * request was sent.
     */
    private void saveTokens(DeviceCredentials tokenResponse) {
        storeJwt(tokenResponse.getJwt());
        storePublicKey(tokenResponse.getPublicSignature());
    }

    private static void storeJwt(String accessToken) {
        SharedPreferences.Editor editor = AppSession.getInstance().getContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE).edit();
        String key = "";
        if (SettingsPrefs.getInstance().isInDemoMode()) {
            key = "INSPECTOR_JWT";
        }
        editor.putString(key, accessToken);
        editor.apply();
    }

    /**
     * Adds the header only when a JWT is stored and returns the response unchanged whatever its
     * code.
     */
    public static class AuthInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            String path = original.url().toString();
            if (TextUtils.isEmpty(path)) {
                return chain.proceed(original);
            }
            // The JWT is read on every request, so a token saved by updateAuthToken applies to the
            // next request without rebuilding the client.
            if (!TextUtils.isEmpty(getJwt())) {
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header(accessTokenKey, getJwt());
                original = requestBuilder.build();
            }
            okhttp3.Response response = chain.proceed(original);
            if (!ApiServices.isSuccessCode(response.code())) {
                // A 404 is neither logged nor acted on.
                if (response.code() != 404) {
                    // A peek, so that the caller still gets the error response with its body.
                    logErrorResponse(response.peekBody(Long.MAX_VALUE), response.code(), path);

                    // A 403 counts as a logout only when the session's user token equals SetApp,
                    // ignoring case; the listener gets false, meaning no valid token.
                    if (response.code() == 403 && AppSession.getInstance().getUserToken().equalsIgnoreCase("SetApp")) {
                        AppLogger.error("Received forbidden code 403 logging out.");
                        RegistrationState.getInstance().getListener().onTokenUpdateFailed(false);
                    } else if (response.code() == 400) {
                        // Requests whose URL ends with the cert path never trigger a public key
                        // upload from here.
                        if (!path.endsWith("/mobile/commissioning/v1/cert")) {
                            // on a bad request to any other path, try to update the public key
                            TokenManager.getInstance().updatePublicKey();
                        }
                    }

                }

            }

            return response;
        }

        /**
         * The peeked body is read only when its length is known and positive; an unknown length
         * (-1) or a read error leaves an empty array and a log without a code, e.g. "Received: 400
         * : <url>" instead of "Received: 400 : <url>(NAME)".
         */
        private void logErrorResponse(ResponseBody errorBody, int code, String path) {
            byte[] bytes = new byte[0];
            try {
                if (errorBody != null && errorBody.contentLength() > 0) {
                    bytes = errorBody.bytes();
                }
            } catch (Exception e) {
            }

            String errorCode = parseErrorCode(bytes);

            StringBuilder errorString = new StringBuilder();
            errorString.append("Received: " + code + " : " + path);

            if (!TextUtils.isEmpty(errorCode)) {
                errorString.append("(");
                errorString.append(errorCode);
                errorString.append(")");
            }
            AppLogger.error(errorString.toString());
            Crashlytics.logException(new Exception(errorString.toString()));
        }

        /**
         * Tries the four error messages in turn and returns the name of the first generalError
         * found; a decode failure falls through to the next type, and an empty body or no match
         * gives null.
         */
        private String parseErrorCode(byte[] bytes) {
            if (bytes.length == 0) {
                return null;
            }
            try {
                BadRequest mBadRequest = BadRequest.ADAPTER.decode(bytes);
                if (mBadRequest != null && mBadRequest.generalError != null) {
                    return mBadRequest.generalError.name();
                }
            } catch (Exception e) {
            }
            try {
                InternalError internalError = InternalError.ADAPTER.decode(bytes);
                if (internalError != null && internalError.generalError != null) {
                    return internalError.generalError.name();
                }
            } catch (Exception e) {
            }
            try {
                Forbidden forbidden = Forbidden.ADAPTER.decode(bytes);
                if (forbidden != null && forbidden.generalError != null) {
                    return forbidden.generalError.name();
                }
            } catch (Exception e) {
            }
            try {
                Unauthorized unauthorized = Unauthorized.ADAPTER.decode(bytes);
                if (unauthorized != null && unauthorized.generalError != null) {
                    return unauthorized.generalError.name();
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}

/*
 * Adds a CSRF header and a bearer Authorization header to each outgoing request, then handles 401
 * replies by refreshing the access token once and replaying the request. Tokens come from
 * TokenManager.currentToken and from either the cookie store or the designer preferences,
 * following the same /wsd-backend/ split that SessionCookieJar uses. Before any refresh, both
 * Google Analytics and Firebase record the denied request. A qualifying 401 on the demo site, or
 * one that is still there after the refresh, reports a logged-out state to RegistrationState's
 * listener.
 */
package app.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.TokenManager;

import java.io.IOException;
import java.util.List;

import app.core.AppSession;
import app.core.RegistrationState;
import app.chart.AnalyticsTracker;
import app.chart.CookieStore;
import app.chart.SettingsPrefs;
import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefreshTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // URLs containing /wsd-backend/ take the CSRF token from the designer_csrf_token
        // preferences. Other URLs take the first cookie whose name() equals CSRF-TOKEN, ignoring
        // case. An empty token adds no header.
        if (!(request.url().toString().contains("/wsd-backend/"))) {
            // A null cookie list is handled like an empty one and leaves csrfToken empty.
            List<Cookie> cookies =
                    CookieStore.getInstance().loadCookies(AppSession.getInstance().getContext());
            String csrfToken = "";
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if ("CSRF-TOKEN".equalsIgnoreCase(cookie.name())) {
                        csrfToken = cookie.value();
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(csrfToken)) {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.addHeader("X-CSRF-TOKEN", csrfToken);
                request = requestBuilder.build();
            }
        }
        else {
            String csrfToken = AppSession.getInstance().getContext().getSharedPreferences("designer_csrf_token", Context.MODE_PRIVATE).getString("csrf_token", "");
            if (!TextUtils.isEmpty(csrfToken)) {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.addHeader("X-CSRF-TOKEN", csrfToken);
                request = requestBuilder.build();
            }
        }

        // add the access token as Authorization header
        if (TokenManager.currentToken != null) {
            // Any Authorization header the caller set is removed first, so only one bearer header
            // goes out.
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.removeHeader("Authorization");
            requestBuilder.addHeader("Authorization", "Bearer " + TokenManager.currentToken.getAccessToken());
            request = requestBuilder.build();
        }

        // Failures from the chain propagate as IOException; only actual responses are inspected
        // below.
        Response response = chain.proceed(request);

        // Used for token based access flow.
        if (response.code() == 401 && !response.request().url().toString().contains("/api/logout")
                && !response.request().url().toString().contains("/api/login")
                && !response.request().url().toString().contains("/api/mapperdemologin")) {
            // Refresh is reached only when code() is 401, the path is not login, logout or demo
            // login, and a session cookie is held. The csrf-token endpoint is excluded as well.
            if (CookieStore.getInstance().hasSessionCookie()){
                if (!response.request().url().toString().contains("wsd-backend/v1/csrf-token")){

                    // analytics data - request is not successful
                    com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                    com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                    eventBuilder.setCategory("Error");
                    eventBuilder.setAction("API Request denied - " + response.request().url());
                    eventBuilder.set("reason - ", response.message());
                    tracker.send(eventBuilder.build());

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("info", "API Request denied - " + response.request().url());
                    bundle1.putString("label", "reason - " + response.message());
                    mFirebaseAnalytics.logEvent("Error_API", bundle1);

                    // For demo site, clear the token without retrying
                    if (SettingsPrefs.getInstance().isDemoPreference(AppSession.getInstance().getContext())) {
                        TokenManager.clearToken(AppSession.getInstance().getContext());
                        RegistrationState.getInstance().getListener().onLoginStateChanged(false);
                        return response;
                    }
                    // Logs only the hashCode of the access token, or an empty string when there is
                    // none, and not the token text.
                    Log.d("RefreshTokenInterceptor", "Request is not successful - try count = " + 0 + ", token hash = " + (TokenManager.currentToken != null && TokenManager.currentToken.getAccessToken() != null ? TokenManager.currentToken.getAccessToken().hashCode() : ""));
                    // Used for token based access flow.
                    String oldToken = TokenManager.currentToken != null && TokenManager.currentToken.getAccessToken() != null ? TokenManager.currentToken.getAccessToken() : "";
                    int retryCounter = 0;
                    // With maxTryCount 1 the loop body runs at most once. On the first 401,
                    // retryCounter is 0, so the token is refreshed and the request replayed;
                    // retryCounter then becomes 1 and the loop stops, whatever the replay returns.
                    int maxTryCount = 1;
                    while (!response.isSuccessful() && retryCounter < maxTryCount) {
                        TokenManager.refreshToken(AppSession.getInstance().getContext());

                        // If the refresh leaves no current token, the replay keeps the earlier
                        // Authorization header.
                        if (TokenManager.currentToken != null) {
                            Request.Builder requestBuilder = request.newBuilder();
                            requestBuilder.removeHeader("Authorization");
                            requestBuilder.addHeader("Authorization", "Bearer " + TokenManager.currentToken.getAccessToken());
                            request = requestBuilder.build();
                        }
                        retryCounter++;

                        // analytics data
                        Log.d("RefreshTokenInterceptor", "Request is not successful - try count = " + retryCounter  + ", token hash = "  + (TokenManager.currentToken != null&&  TokenManager.currentToken.getAccessToken() != null? TokenManager.currentToken.getAccessToken().hashCode():""));
                        String newToken = TokenManager.currentToken != null&&  TokenManager.currentToken.getAccessToken() != null? TokenManager.currentToken.getAccessToken():"";
                        Bundle bundle2 = new Bundle();

                        // The outcome is judged by comparing token text: an unchanged or empty
                        // token counts as failed, and any new non-empty value counts as refreshed.
                        bundle2.putString("info", oldToken.equals(newToken)|| newToken.isEmpty() ? "failed" : "refreshed");
                        mFirebaseAnalytics.logEvent("Refresh_Token", bundle2);

                        // retry the request
                        response.close();
                        response = chain.proceed(request);
                    }
                    // The logged-out report goes out only when the replayed response is still
                    // outside the 2xx range.
                    if (!response.isSuccessful())
                        RegistrationState.getInstance().getListener().onLoginStateChanged(false);
                }
            }
        }

        return response;
    }
}

/*
 * OkHttp interceptor that adds a CSRF header taken from the stored cookies and a bearer token from
 * the token manager to each request, then inspects the response. Any status other than 200 or 302
 * resets the rating prompter's success counter, except on one site path. A 401 outside the auth
 * endpoints while a session cookie exists is reported to two analytics services and returned with
 * its headers emptied. A 498 schedules an error message on the main thread.
 */
package app.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.chart.AnalyticsTracker;
import app.chart.CookieStore;
import app.core.AppSession;
import app.core.RegistrationState;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.AccessTokenModel;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.RatingPrompter;
import com.evnelio.common.utils.TokenManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        // Cookies are loaded on every call, so a CSRF token set by an earlier response is picked
        // up. The first cookie named CSRF-TOKEN, in any letter case, wins, and a null list leaves
        // the token empty.
        List<Cookie> cookies = CookieStore.getInstance().loadCookies(AppSession.getInstance().getContext());
        String xsrfToken = "";
        if (cookies != null)
            for (Cookie cookie : cookies) {
                if ("CSRF-TOKEN".equalsIgnoreCase(cookie.name())) {
                    xsrfToken = cookie.value();
                    break;
                }
            }
        Request request = chain.request();
        // The header is added only when a token was found, so no blank X-CSRF-TOKEN header is ever
        // sent.
        if (!TextUtils.isEmpty(xsrfToken)) {
            final Request.Builder builder = chain.request().newBuilder();
            builder.addHeader("X-CSRF-TOKEN", xsrfToken);
            request = builder.build();
        }
        // The bearer header uses whatever token is current when the request is sent and is applied
        // on top of the request that may already carry the CSRF header.
        AccessTokenModel currentToken = TokenManager.currentToken;
        if (currentToken != null){
        	String accessToken = currentToken.getAccessToken();
            final Request.Builder builder = request.newBuilder();
            builder.addHeader("Authorization", "Bearer " + accessToken);
            request = builder.build();
        }

        Response response = chain.proceed(request);

        // Any status besides 200 and 302 counts as a failure for the rating prompt; for example, a
        // 500 resets the counter, unless the URL contains advantedge/site.
        if (response.code() != 200 && response.code() != 302 && !request.url().toString().contains("advantedge/site")) {
            RatingPrompter.getInstance().resetSuccessCounter();
        }

        // unauthorized outside the login/logout calls while a session exists
        if (response.code() == 401 && !response.request().url().toString().contains("/api/logout")
                && !response.request().url().toString().contains("/api/login")
                && !response.request().url().toString().contains("/api/mapperdemologin")
                && !response.request().url().toString().contains("/api/demologin")
                && CookieStore.getInstance().hasSessionCookie()) {

            // The denial is logged to Google Analytics with the URL as the action and the status
            // message as the reason.
            Tracker mTracker = AnalyticsTracker.getInstance().getTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Error")
                    .setAction("API Request denied - " + response.request().url())
                    .set("reason - ", response.message())
                    .build());


            // The same denial is logged to Firebase as Error_API, with the URL and the reason in
            // the bundle.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
            Bundle bundle = new Bundle();
            bundle.putString("info", "API Request denied - " + response.request().url());
            bundle.putString("label", "reason - " + response.message());
            mFirebaseAnalytics.logEvent("Error_API", bundle);


            // The listener is re-enabled before the altered response is returned; getListener must
            // not return null here, or this call throws.
            RegistrationState.getInstance().getListener().setDisabled(false);
            // The caller still gets the 401 status and body, but none of this response's headers.
            okhttp3.Response.Builder builder = response.newBuilder();
            builder.headers(new Headers.Builder().build()); // replace the response headers with an empty set

            return builder.build();
        } else if( response.code() == 498) {
            // Posting to the main looper's handler moves the UI message off the OkHttp thread,
            // while the 498 response itself is still returned unchanged.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    AndroidUiUtils.showApiErrorMessage();
                }
            };
            mainHandler.post(myRunnable);
        }
        return response;
    }

}

/*
 * OkHttp cookie jar that saves and supplies cookies through CookieStore for each URL that does not
 * contain /wsd-backend/. For URLs that do, received cookies are dropped and requests get an empty
 * list, which matches the preference-based CSRF token that RefreshTokenInterceptor uses there.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import app.core.AppSession;
import app.chart.CookieStore;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SessionCookieJar extends Object implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (!(url.toString().contains("/wsd-backend/"))) {
            CookieStore.getInstance().saveCookies(AppSession.getInstance().getContext(), cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (!(url.toString().contains("/wsd-backend/"))) {
            return CookieStore.getInstance().loadCookies(AppSession.getInstance().getContext());
        }
        return new ArrayList<>();
    }
}

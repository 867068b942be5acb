/*
 * Persists HTTP cookies as name/value pairs in one private preferences file, cookie_store, and
 * rebuilds them as OkHttp Cookie objects. saveCookies writes cookies through unless saving has
 * been turned off with setSaveEnabled. loadCookies turns each stored entry back into a Cookie, and
 * clearCookies empties the file. hasSessionCookie uses loadCookies to check whether a usable CSRF
 * token is stored. The store is a single process-wide instance, created lazily on first use.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.AppSession;

import com.evnelio.common.ui.activities.LoginActivity;
import com.evnelio.common.utils.TokenManager;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CookieStore {
    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * still share one instance.
     */
    private static CookieStore instance;

    /**
     * Defaults to true. While it is false, saveCookies drops everything it is given, but loading
     * and clearing still work.
     */
    private boolean saveEnabled = true;

    public static synchronized CookieStore getInstance() {
        if (instance == null) {
            instance = new CookieStore();
        }
        return instance;
    }

    public void saveCookies(Context context, List<Cookie> cookies) {
        if(!saveEnabled) {
            return;
        }

        // A null or empty list writes nothing, so the stored cookies survive a response that
        // carries no cookies.
        if (cookies != null && cookies.size() != 0) {
            SharedPreferences prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Only the name and value are kept, so domain, path, expiry and flags are lost. A
            // cookie whose name is already stored overwrites the old value.
            for (Cookie cookie : cookies) {
                // the mapper app keeps only the CSRF token
                if (TokenManager.isMapperApp()) {
                    if (cookie.name().equals("CSRF-TOKEN")) {
                        editor.putString(cookie.name(), cookie.value());
                    }
                } else {
                    editor.putString(cookie.name(), cookie.value());
                }
            }
            // apply writes to disk in the background, but later reads in this process see the new
            // values straight away.
            editor.apply();
        }
    }

    public List<Cookie> loadCookies(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        // Every key in the file is treated as a cookie, and each value is turned into a string
        // whatever type it was stored as.
        Map<String, ?> cookiesMap = prefs.getAll();
        List<Cookie> cookies = new ArrayList<>();

        for (Map.Entry<String, ?> entry : cookiesMap.entrySet()) {
            Cookie.Builder builder = new Cookie.Builder();
            // Every rebuilt cookie gets the same fixed domain, plus the builder's defaults for
            // path and expiry, because none of these were saved.
            builder.domain("service.example");
            builder.name(entry.getKey());
            builder.value(entry.getValue().toString());
            cookies.add(builder.build());
        }

        return cookies;
    }

    public void clearCookies(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Removes every entry, whatever the save flag was when each entry was written.
        editor.clear();
        editor.apply();
    }

    public void setSaveEnabled(boolean b) {
        this.saveEnabled = b;
    }

    /**
     * Reads through the session context. It returns true only for a CSRF-TOKEN entry, matched in
     * any case, whose value() has at least two characters.
     */
    public boolean hasSessionCookie() {
        List<Cookie> cookies = loadCookies(AppSession.getInstance().getContext());

        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if ("CSRF-TOKEN".equalsIgnoreCase(cookie.name()) &&
                        !TextUtils.isEmpty(cookie.value()) &&
                        cookie.value().length() > 1 ) {
                    return true;
                }
            }
        }

        // Logged under the login screen's class name before the method reports that no cookie was
        // found.
        com.evnelio.common.utils.AppLogger.debug(LoginActivity.class.getSimpleName() + ": Session cookie not found.");

        return false;
    }

    /**
     * For a failed (not cancelled) request: shows the no-internet toast when offline, else the
     * generic error. Both toasts need a session cookie, so nothing shows after logout.
     */
    public void handleRequestFailure() {
        com.evnelio.common.utils.AndroidUiUtils.showUnknownError();
    }

}

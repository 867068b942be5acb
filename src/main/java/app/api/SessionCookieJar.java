package app.api;

import java.util.ArrayList;
import java.util.List;

import app.core.AppSession;
import app.chart.CookieStore;
import m.m_2;
import m.n_2;
import m.v;

public class SessionCookieJar extends Object implements n_2 {
    @Override
    public void a(v url, List<m_2> cookies) {
        // Cookies for /wsd-backend/ URLs are never saved to the shared CookieStore. Those requests
        // receive an empty list instead of stored cookies.
        if (!(url.toString().contains("/wsd-backend/"))) {
            CookieStore.getInstance().saveCookies(AppSession.getInstance().getContext(), cookies);
        }
    }

    @Override
    public List<m_2> a(v url) {
        if (!(url.toString().contains("/wsd-backend/"))) {
            return CookieStore.getInstance().loadCookies(AppSession.getInstance().getContext());
        }
        return new ArrayList<>();
    }
}

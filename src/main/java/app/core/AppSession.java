/*
 * Holds one shared set of per-session values (language, session id, user token, account id, a
 * Context and a serial list) behind a lazily created instance, plus two static flags that are read
 * without it. Callers store values through the instance setters and read them back later, and
 * nothing here copies, checks or clears them.
 */
package app.core;

import android.content.Context;

import java.util.List;

public class AppSession {
    private static AppSession instance = null;
    private String language = "";
    private static boolean debug = false;
    private static boolean ready = true;
    private String sessionId;
    private Context context;
    private List<String> serials;
    private String userToken;
    private String accountId;

    private AppSession() {
    }

    /**
     * synchronized, so two threads making the first call at once still get the same object; later
     * calls only read the field.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The Context stays referenced by the shared instance until it is replaced, so it outlives the
     * caller that set it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLanguage() {
        return language;
    }

    public List<String> getSerials() {
        return serials;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserToken() {
        return userToken;
    }

    public static void setDebug(boolean debug) {
        AppSession.debug = debug;
    }
}

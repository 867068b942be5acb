/*
 * Keeps one process-wide set of Retrofit service interfaces, built from the retrofit and
 * gsonRetrofit clients that the parent class sets up in loadBaseUrl. Each getter rebuilds the
 * whole set through loadBaseUrl while its own field is still null, so the first call to any
 * getter, or to getPicasso, initializes everything. loadBaseUrl, initRetrofit, cancelAll and
 * setBaseUrl run the parent's version first, then repeat the call on an optional NetworkClient
 * listener, which keeps a second client in step with this one.
 */
package app.api;

import java.util.List;

import okhttp3.Cookie;

public class ApiServices extends RetrofitNetworkClient {

    private static ApiServices instance;
    /**
     * Home-automation base URL, set with the main one by setCredentials. LoginActivityHO saves it
     * under LoginActivity.haUrlPrefKey, where the home-automation client reads it.
     */
    public String haBaseUrl = "https://ha.monitoring.example/api/homeautomation/";

    private AuthApi authApi;
    private FieldApi tokenApi;
    private GeneralApi permittedActionsApi;
    private EnergyStatsApi alertApi;
    private LayoutApi deviceApi;
    private SiteApi profileApi;
    private UserApi notificationApi;
    private WeatherApi userApi;
    private TranslationApi settingsApi;
    private NetworkClient listener;

    /**
     * Lazy and unsynchronized. HomeAutomationClient keeps its own separate singleton field, so the
     * instance created here is a plain ApiServices.
     */
    public static ApiServices getInstance() {
        if (instance == null) instance = new ApiServices();

        return instance;
    }

    /**
     * picasso is a static field of the parent. If it or the singleton is missing, the method runs
     * loadBaseUrl on the singleton and then returns whatever that left in picasso.
     */
    public static com.squareup.picasso.Picasso getPicasso() {
        if (instance == null || picasso == null) {
            getInstance().loadBaseUrl();
        }
        return picasso;
    }

    @Override
    public void loadBaseUrl() {
        // The parent must run first because it builds retrofit and gsonRetrofit, which every
        // create call below uses. Some services are bound to the Gson-converting client and the
        // rest to the plain one.
        super.loadBaseUrl();

        authApi = retrofit.create(AuthApi.class);
        tokenApi = retrofit.create(FieldApi.class);
        permittedActionsApi = gsonRetrofit.create(GeneralApi.class);
        notificationApi = retrofit.create(UserApi.class);
        userApi = retrofit.create(WeatherApi.class);
        settingsApi = retrofit.create(TranslationApi.class);
        deviceApi = gsonRetrofit.create(LayoutApi.class);
        alertApi = gsonRetrofit.create(EnergyStatsApi.class);
        profileApi = gsonRetrofit.create(SiteApi.class);
        UsersApi users = gsonRetrofit.create(UsersApi.class);
        FeedApi feed = gsonRetrofit.create(FeedApi.class);

        // The listener is told last, after every service here has been rebuilt.
        if (null != listener) {
            listener.loadBaseUrl();
        }
    }

    @Override
    public void initRetrofit(String baseUrl) {
        super.initRetrofit(baseUrl);
        if (null != listener) {
            listener.initRetrofit(baseUrl);
        }
    }

    public AuthApi getAuthApi() {
        // A null field means loadBaseUrl has not run yet, so this rebuilds all services, not only
        // this one.
        if (authApi == null) loadBaseUrl();

        return authApi;
    }

    public SiteApi getProfileApi() {
        if (profileApi == null) loadBaseUrl();

        return profileApi;
    }

    public LayoutApi getDeviceApi() {
        if (deviceApi == null) loadBaseUrl();

        return deviceApi;
    }

    public TranslationApi getSettingsApi() {
        if (settingsApi == null) loadBaseUrl();
        return settingsApi;
    }

    public FieldApi getTokenApi() {
        if (tokenApi == null) loadBaseUrl();

        return tokenApi;
    }

    public GeneralApi getPermittedActionsApi() {
        if (permittedActionsApi == null) loadBaseUrl();
        return permittedActionsApi;
    }

    public EnergyStatsApi getAlertApi() {
        if (alertApi == null) loadBaseUrl();
        return alertApi;
    }

    public UserApi getNotificationApi() {
        if (notificationApi == null) loadBaseUrl();

        return notificationApi;
    }

    public WeatherApi getUserApi() {
        if (userApi == null) loadBaseUrl();

        return userApi;
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
        if (null != listener) {
            listener.cancelAll();
        }
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        super.setBaseUrl(baseUrl);
        if (null != listener) {
            listener.setBaseUrl(baseUrl);
        }
    }

    public void setCredentials(String baseUrl, String haBaseUrl) {
        // The HA URL is stored before setBaseUrl, which also forwards the main URL to the listener.
        this.haBaseUrl = haBaseUrl;
        setBaseUrl(baseUrl);
    }

    /**
     * A null list leaves the builder unchanged. ", " precedes each cookie unless the builder is
     * empty. If two cookies give a/1 and b/2 from name() and value(), an empty builder ends as "a=1,
     * b=2".
     */
    public static void appendCookies(List<Cookie> cookies, StringBuilder cookiesString) {
        // append generated cookies to pre-generated one
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookiesString.length() != 0) {
                    cookiesString.append(", ");
                }
                cookiesString.append(cookie.name());
                cookiesString.append("=");
                cookiesString.append(cookie.value());
            }
        }
    }

    /**
     * Passing null stops the forwarding of later calls.
     */
    public void setListener(NetworkClient listener) {
        this.listener = listener;
    }

    /**
     * Treats the whole 2xx range as success. For example, 200 and 204 give true, while 199 and 300
     * give false.
     */
    public static boolean isSuccessCode(int code) {
        return code >= 200 && code <= 299;
    }

}

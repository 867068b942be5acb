package app.resources;

import android.content.Context;

import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.ui.activities.LoginActivity;

import app.core.AppSession;
import app.modules.core.api.ApiClient;
import app.api.homeautomation.HomeAutomationApi;

/**
 * Singleton from getInstance. Its API is built on the first getApi2 call.
 */
public class HomeAutomationClient extends ApiClient {
    private HomeAutomationApi api2;


    private static HomeAutomationClient instance4;

    public static HomeAutomationClient getInstance() {
        if (instance4 == null) {
            instance4 = new HomeAutomationClient();
        }
        return instance4;
    }

    @Override
    public void loadBaseUrl()
    {
        super.loadBaseUrl();
        Class type;
        // The token picks whose preferences file holds the stored URL. The literal default applies
        // when none is saved.
        if (AppSession.getInstance().getUserToken().equalsIgnoreCase("myEvneLioApplication")) {
            type = LoginActivityHO.class;
        } else {
            type = LoginActivity.class;
        }

        String baseUrl = AppSession.getInstance().getContext().getSharedPreferences(type.getName(), Context.MODE_PRIVATE).getString(LoginActivity.haUrlPrefKey, "https://ha.monitoring.example/api/homeautomation/");
        this.baseUrl = baseUrl;
        // Every loadBaseUrl call replaces api2 with a new instance.
        api2 = retrofit.create(HomeAutomationApi.class);
    }

    public HomeAutomationApi getApi2() {
        if (api2 == null)
        {
            loadBaseUrl();
        }
        return api2;
    }
}

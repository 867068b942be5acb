/*
 * Subclass of ApiServices. Its loadBaseUrl first builds all of the parent's services, then points
 * gsonRetrofit at the home-automation base URL saved in shared preferences and creates
 * NotificationTokenApi from it. It keeps its own singleton, and getApi triggers loadBaseUrl lazily
 * in the same way as the parent's getters.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.ui.activities.LoginActivity;
import com.evnelio.common.utils.CalendarDeserializer;

import java.util.GregorianCalendar;

import app.core.AppSession;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeAutomationClient extends ApiServices {

    private static HomeAutomationClient instance;

    private NotificationTokenApi api;

    public static HomeAutomationClient getInstance() {
        if (instance == null) {
            instance = new HomeAutomationClient();
        }
        return instance;
    }

    @Override
    public void loadBaseUrl() {
        super.loadBaseUrl();

        String defaultUrl = "https://ha.monitoring.example/api/homeautomation/";
        // The user token picks the preferences file. One fixed token value, compared ignoring
        // case, selects LoginActivityHO's file, and any other token selects LoginActivity's. A
        // missing key falls back to defaultUrl.
        baseUrl = AppSession.getInstance().getContext()
                .getSharedPreferences(
                        AppSession.getInstance().getUserToken().equalsIgnoreCase("myEvneLioApplication") ? LoginActivityHO.class.getName() : LoginActivity.class.getName(),
                        Context.MODE_PRIVATE).getString(LoginActivity.haUrlPrefKey, defaultUrl);

        GsonBuilder b = new GsonBuilder();
        b.setDateFormat("yyyy-MM-dd HH:mm:ss");
        b.registerTypeAdapter(GregorianCalendar.class, new CalendarDeserializer());
        // for parsing timestamp
        b.registerTypeAdapter(GregorianCalendar.class, new GregorianCalendarDeserializer());
        b.setLenient();
        Gson gson = b.create();

        gsonRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        api = gsonRetrofit.create(NotificationTokenApi.class);
    }

    public NotificationTokenApi getApi() {
        if (api == null)
            loadBaseUrl();

        return api;
    }
}

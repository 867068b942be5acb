/*
 * Supplies the Retrofit interface for the home automation service. The base URL is read from
 * shared preferences named after one of two login activity classes, chosen by the session's user
 * token, with a fixed fallback URL. A Gson instance with a date format and calendar deserializers
 * is wired in as the converter. getApi and getStorageApi both return the same instance as getApi2.
 */
package app.resources;

import android.content.Context;

import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.ui.activities.LoginActivity;
import com.evnelio.common.utils.CalendarDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.GregorianCalendar;

import app.api.ApiServices;
import app.api.GregorianCalendarDeserializer;
import app.core.AppSession;
import app.api.homeautomation.HomeAutomationApi;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton from getInstance. Its API is built on the first getApi2 call, with the JSON converter
 * on the home automation URL.
 */
public class HomeAutomationClient extends ApiServices {
    private HomeAutomationApi api2;
    public String serverUrl;


    private static HomeAutomationClient instance4;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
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
        // The token comparison ignores case; the token must not be null, or this call throws.
        if (AppSession.getInstance().getUserToken().equalsIgnoreCase("myEvneLioApplication")) {
            type = LoginActivityHO.class;
        } else {
            type = LoginActivity.class;
        }

        // The preferences file is named after the chosen class's full name; when the key is
        // missing, the built-in default URL is used.
        String baseUrl = AppSession.getInstance().getContext().getSharedPreferences(type.getName(), Context.MODE_PRIVATE).getString(LoginActivity.haUrlPrefKey, "https://ha.monitoring.example/api/homeautomation/");
        // The URL is stored both in the inherited baseUrl and in the public serverUrl.
        this.baseUrl = baseUrl;
        serverUrl = baseUrl;
        GsonBuilder b = new GsonBuilder();
        // This pattern applies to Date fields; calendar fields go through the registered
        // deserializers.
        b.setDateFormat("yyyy-MM-dd HH:mm:ss");
        b.registerTypeAdapter(GregorianCalendar.class, new CalendarDeserializer());
        // for parsing timestamp
        b.registerTypeAdapter(GregorianCalendar.class, new GregorianCalendarDeserializer());
        // Lenient mode lets Gson accept JSON that is not strictly well formed.
        b.setLenient();
        Gson gson = b.create();
        // Reuses the inherited httpClient and replaces the inherited gsonRetrofit on every call.
        gsonRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        api2 = gsonRetrofit.create(HomeAutomationApi.class);
    }

    public HomeAutomationApi getApi2() {
        // Only a null api2 triggers a load, so later changes to the stored URL take effect only
        // when loadBaseUrl is called directly.
        if (api2 == null)
        {
            loadBaseUrl();
        }
        return api2;
    }

    public HomeAutomationApi getApi() {
        return getApi2();
    }

    public HomeAutomationApi getStorageApi() {
        return getApi2();
    }
}

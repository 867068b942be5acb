/*
 * Shows a solar site's current weather and a forecast of up to three days (today, tomorrow, the
 * day after). On a fresh start it reads the site and current weather from the arguments and calls
 * loadWeather. loadWeather requests the site's forecast through the API and stores the returned
 * list in forecastList, or builds a one-entry list from the current weather when no list arrives.
 * bindForecast then fills the views that bindViews located. After a configuration change the site,
 * weather and forecast come back from the saved state and are bound again without a new request.
 * The typefaces and locale are set in onCreate, which runs before onCreateView calls bindViews, so
 * they are ready when bindViews applies them.
 */
package com.evnelio.homeowner.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.WeatherData;
import com.evnelio.common.models.WeatherForecast;
import com.evnelio.common.models.response.WeatherForecastResponse;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.SettingsPrefs;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.resources.EnvironmentConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherDetailsFragment extends Fragment {


    /////////////////////////////////////////////////
    //
    //              Members
    //
    /////////////////////////////////////////////////

    private SolarField solarField;
    /**
     * Current conditions for the site, taken from the arguments or saved state; bindForecast fills
     * the whole today section and the details block from it, and it is the source for the fallback
     * forecast.
     */
    private WeatherData weatherData;

    /**
     * Forecast entries matched by date in bindForecast; it is replaced by the server list, rebuilt
     * by setForecastFromCurrent, and saved in onSaveInstanceState.
     */
    private ArrayList<WeatherForecast> forecastList;

    /**
     * The request in flight; loadWeather keeps it so that a later load can cancel it before
     * starting a new one.
     */
    private Call<WeatherForecastResponse> forecastCall;

    /**
     * When set, its action view shows the refresh_item layout while a request runs and is cleared
     * when the request ends.
     */
    private MenuItem refreshMenuItem;
    private ScrollView contentScrollView;
    private LinearLayout loadingWrapper;

    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;
    /**
     * Locale from the user's settings, used so that uppercased labels and dates follow the chosen
     * language rather than the device default.
     */
    private Locale locale;

    /////////////////////////////////////////
    //
    //              Views
    //
    /////////////////////////////////////////

    // Today :
    private TextView todayLabel;
    private TextView todayDate;
    private ImageView todayConditionIcon;
    private TextView todayMaxTemp;
    private TextView todayTempUnit;
    private TextView todayDescription;
    // Details :
    private LinearLayout feelsLikeWrapper;
    private TextView feelsLikeLabel;
    private TextView windLabel;
    private TextView humidityLabel;
    private TextView sunriseLabel;
    private TextView sunsetLabel;
    private TextView feelsLikeValue;
    private TextView humidityValue;
    private TextView windValue;
    private TextView sunriseValue;
    private TextView sunsetValue;
    private TextView feelsLikeTempUnit;
    private TextView windUnit;
    // Forecast :
    private TextView forecastTitle;

    // Day 1 :
    private LinearLayout day1Wrapper;
    private TextView day1Date;
    private ImageView day1Icon;
    private TextView day1MaxTemp;
    private TextView day1MinTemp;
    private TextView day1Unit;
    private TextView day1Description;
    // Day 2 :
    private LinearLayout day2Wrapper;
    private TextView day2Date;
    private ImageView day2Icon;
    private TextView day2MaxTemp;
    private TextView day2MinTemp;
    private TextView day2Unit;
    private TextView day2Description;
    // Day 3 :
    private LinearLayout day3Wrapper;
    private TextView day3Date;
    private ImageView day3Icon;
    private TextView day3MaxTemp;
    private TextView day3MinTemp;
    private TextView day3Unit;
    private TextView day3Description;

    private View footerDelimiterView;

    /////////////////////////////////////////////////
    //
    //              Lifecycle
    //
    /////////////////////////////////////////////////

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WeatherDetailsFragment() {

    }

    /**
     * Reading assets needs the attached activity, so getActivity() must be non-null here; the
     * typefaces kept in fields are the ones bindViews applies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        robotoMediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Medium.ttf");
        Typeface robotoRegularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Regular.ttf");
        robotoLightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Light.ttf");
        locale = SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getInstance());
    }

    /**
     * Translations must be loaded before bindViews, because bindViews sets every label through
     * TranslationManager.translate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TranslationManager.getInstance().ensureLoaded(HomeOwnerApplication.getInstance());
        View root = inflater.inflate(R.layout.fragment_weather_details, container, false);
        bindViews(root);
        return root;
    }

    /**
     * Two paths: a restore from saved state that rebinds without a request, or a first start from
     * the arguments that triggers loadWeather.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The restore path runs only when the saved state holds the weather key, which
        // onSaveInstanceState writes only when solarField was set.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("com.evnelio.monitor.KEY_WEATHER_DATA")) {

            if (savedInstanceState.containsKey("solar_field")) {
                solarField = savedInstanceState.getParcelable("solar_field");
                showSiteName();
            }

            if (savedInstanceState.containsKey("com.evnelio.monitor.KEY_WEATHER_DATA")) {
                weatherData = savedInstanceState.getParcelable("com.evnelio.monitor.KEY_WEATHER_DATA");
            }

            if (savedInstanceState.containsKey("com.evnelio.monitor.KEY_WEATHER_FORECAST")) {
                forecastList = savedInstanceState.getParcelableArrayList("com.evnelio.monitor.KEY_WEATHER_FORECAST");
                // weatherData is restored before this call so that the today section is filled
                // along with the forecast days.
                bindForecast();
            }
        } else {
            // On a first start the arguments must exist; without a solar_field entry no request is
            // made and the views keep their layout defaults.
            boolean hasSolarField = getArguments().containsKey("solar_field");
            if (hasSolarField) {
                if (getArguments().containsKey("solar_field")) {
                    solarField = getArguments().getParcelable("solar_field");
                }
                if (getArguments().containsKey("com.evnelio.monitor.KEY_WEATHER_DATA")) {
                    weatherData = getArguments().getParcelable("com.evnelio.monitor.KEY_WEATHER_DATA");
                }
                // loadWeather reads solarField.getSiteId(), so it is only reached once solarField
                // has been read from the arguments.
                loadWeather();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the same ones onActivityCreated reads back, so renaming one
        // side breaks the restore.
        super.onSaveInstanceState(outState);
        if (solarField != null) {
            outState.putParcelable("solar_field", solarField);
            outState.putParcelable("com.evnelio.monitor.KEY_WEATHER_DATA", weatherData);
            outState.putParcelableArrayList("com.evnelio.monitor.KEY_WEATHER_FORECAST", forecastList);
        }
    }

    /////////////////////////////////////////////////
    //
    //              Business Logic
    //
    /////////////////////////////////////////////////

    public void loadWeather() {
        // Sets the title, then requests the forecast for solarField's site; the callbacks either
        // store the server list or fall back to the current conditions, and both end in
        // bindForecast.
        showSiteName();
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_item);
        }

        // Cancelling the earlier call makes its callbacks hit the isCanceled check, so only the
        // latest request updates the views.
        if (forecastCall != null) {
            forecastCall.cancel();
        }
        forecastCall = ApiServices.getInstance().getUserApi().getWeatherForecast(solarField.getSiteId());
        CallUtils.enqueue(forecastCall, new Callback<WeatherForecastResponse>() {
            @Override
            public void onResponse(Call<WeatherForecastResponse> call, Response<WeatherForecastResponse> response) {
                // A cancelled call belongs to an earlier load and must not overwrite what the
                // newer request shows.
                if (call.isCanceled()) {
                    return;
                }
                // The callback can arrive after the fragment is detached or the activity is
                // closing, when getResources and the views can no longer be used.
                if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
                    return;
                }

                // Hides the loading wrapper and shows the scroll view whether or not the response
                // succeeded.
                setLoading(false);
                if (response.isSuccessful()) {

                    if (refreshMenuItem != null) {
                        MenuItemCompat.setActionView(refreshMenuItem, null);
                    }

                    // A successful response without a list still shows something: a single entry
                    // built from weatherData, or nothing new when weatherData is null.
                    if (response.body().getForecastList() == null) {
                        if (weatherData != null) {
                            setForecastFromCurrent(weatherData);
                            bindForecast();

                        }
                    } else {
                        forecastList = response.body().getForecastList();
                        bindForecast();
                    }
                } else {
                    // On an HTTP error only a toast is shown, and forecastList and the views keep
                    // whatever they already held.
                    ToastHelper.getInstance().showToast(getResources().getString(R.string.lbl_err_general_exception), 1);
                }

            }

            @Override
            public void onFailure(Call<WeatherForecastResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
                    return;
                }

                setLoading(false);
                t.printStackTrace();
                if (refreshMenuItem != null) {
                    MenuItemCompat.setActionView(refreshMenuItem, null);
                }

                // A network failure uses the same fallback as a list-less response: one entry
                // built from the current weather, bound before the error toast.
                if (weatherData != null) {
                    setForecastFromCurrent(weatherData);
                    bindForecast();
                }
                ToastHelper.getInstance().showToast(getResources().getString(R.string.lbl_err_general_exception), 0);
            }
        });
    }

    /**
     * Exactly one of the loading wrapper and the content scroll view is visible at a time.
     */
    private void setLoading(boolean loading) {
        loadingWrapper.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentScrollView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Reuses the existing list when there is one, so forecastList always ends with exactly one
     * entry built from the given current weather.
     */
    private void setForecastFromCurrent(WeatherData mWeather) {
        if (forecastList == null) {
            forecastList = new ArrayList<>(1);
        } else {
            forecastList.clear();
        }
        forecastList.add(new WeatherForecast(mWeather));
    }

    /////////////////////////////////////////////////
    //
    //              Bindings
    //
    /////////////////////////////////////////////////

    private void bindForecast() {
        // Does nothing for a null or empty list. Otherwise it picks the entries for today,
        // tomorrow and the day after by calendar date, then fills the today and details views from
        // weatherData and each day row from its entry.
        if (forecastList != null && forecastList.size() > 0) {
            WeatherForecast day1Forecast = null;
            WeatherForecast day2Forecast = null;
            WeatherForecast day3Forecast = null;

            // The first forecast day is today
            Calendar nowCalendar = Calendar.getInstance();
            // Adding DAY_OF_YEAR rolls over month and year ends: on 31 December, day2Calendar
            // becomes 1 January and day3Calendar 2 January of the next year.
            Calendar day1Calendar = Calendar.getInstance();
            Calendar day2Calendar = Calendar.getInstance();
            Calendar day3Calendar = Calendar.getInstance();
            day1Calendar.add(Calendar.DAY_OF_YEAR, 0);
            day2Calendar.add(Calendar.DAY_OF_YEAR, 1);
            day3Calendar.add(Calendar.DAY_OF_YEAR, 2);

            // An entry matches on year, month and day of month; a later entry for the same day
            // replaces an earlier one, and entries outside the three days are ignored.
            for (int i = 0; i < forecastList.size(); i++) {
                WeatherForecast f = forecastList.get(i);
                if (f.getDate().get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                        f.getDate().get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                        f.getDate().get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                    day1Forecast = forecastList.get(i);
                } else if (f.getDate().get(Calendar.YEAR) == day2Calendar.get(Calendar.YEAR) &&
                        f.getDate().get(Calendar.MONTH) == day2Calendar.get(Calendar.MONTH) &&
                        f.getDate().get(Calendar.DAY_OF_MONTH) == day2Calendar.get(Calendar.DAY_OF_MONTH)) {
                    day2Forecast = forecastList.get(i);
                } else if (f.getDate().get(Calendar.YEAR) == day3Calendar.get(Calendar.YEAR) &&
                        f.getDate().get(Calendar.MONTH) == day3Calendar.get(Calendar.MONTH) &&
                        f.getDate().get(Calendar.DAY_OF_MONTH) == day3Calendar.get(Calendar.DAY_OF_MONTH)) {
                    day3Forecast = forecastList.get(i);
                }
            }

            // The date formatting below needs the activity as its context, so binding stops here
            // when the fragment is detached.
            if (getActivity() == null) {
                return;
            }


            // The dates get two leading spaces; today uses the month name and day, uppercased with
            // the settings locale, and the three rows show weekday names.
            todayDate.setText( "  " + DateUtils2.formatDate(getActivity(), nowCalendar, "MMMM  dd").toUpperCase(locale));
            day1Date.setText( "  " + DateUtils2.formatDate(getActivity(), day1Calendar, "EEEE"));
            day2Date.setText( "  " + DateUtils2.formatDate(getActivity(), day2Calendar, "EEEE"));
            day3Date.setText( "  " + DateUtils2.formatDate(getActivity(), day3Calendar, "EEEE"));

            // The today temperature comes from the current reading in weatherData, not from the
            // day1 forecast entry.
            if (weatherData != null) {
                todayMaxTemp.setText(String.valueOf(Math.round(weatherData.getCurrentTemperature())));
                if (weatherData.getFeelsLike() != null) {
                    feelsLikeWrapper.setVisibility(View.VISIBLE);
                    // The string values are parsed and rounded to whole numbers, e.g. "21.6"
                    // becomes 22; a string that is not a number throws NumberFormatException.
                    feelsLikeValue.setText(String.valueOf(Math.round(Float.parseFloat(weatherData.getFeelsLike()))));
                } else {
                    feelsLikeWrapper.setVisibility(View.GONE);
                }
                // Without a wind speed, both the wind label and its value are hidden.
                if (weatherData.getWindSpeed() != null) {
                    windValue.setText(String.valueOf(Math.round(Float.parseFloat(weatherData.getWindSpeed()))));
                } else {
                    windLabel.setVisibility(View.GONE);
                    windValue.setVisibility(View.GONE);
                }
                // Humidity, sunrise and sunset are only written when present; otherwise those
                // views keep their current text.
                if (weatherData.getHumidity() != null) {
                    humidityValue.setText(String.valueOf(Math.round(Float.parseFloat(weatherData.getHumidity()))));
                }
                if (weatherData.getSunrise() != null) {
                    sunriseValue.setText(weatherData.getSunrise());
                }
                if (weatherData.getSunset() != null) {
                    sunsetValue.setText(weatherData.getSunset());
                }

                if (weatherData.getCurrentCondition() != null) {
                    todayDescription.setText(weatherData.getCurrentCondition());
                }

                if (weatherData.getCurrentConditionIcon() != null) {
                    loadConditionIcon(weatherData.getCurrentConditionIcon(), todayConditionIcon);
                }
            }

            // A matched day shows its rounded maximum, its minimum followed by " - ", its
            // condition text and its icon; an unmatched day hides its whole row.
            if (day1Forecast != null) {
                day1MaxTemp.setText(String.valueOf(Math.round(day1Forecast.getMaxTemperature())));
                // A minimum at or below -500 hides the minimum view; e.g. -3.6 rounds to -4 and
                // shows "-4 - ".
                if (day1Forecast.getMinTemperature() > -500) {
                    day1MinTemp.setText(String.valueOf(Math.round(day1Forecast.getMinTemperature())) + " - ");
                } else {
                    day1MinTemp.setVisibility(View.GONE);
                }
                day1Description.setText(day1Forecast.getCondition());
                loadConditionIcon(day1Forecast.getConditionIcon(), day1Icon);
            } else {
                day1Wrapper.setVisibility(View.GONE);
            }

            if (day2Forecast != null) {
                day2MaxTemp.setText(String.valueOf(Math.round(day2Forecast.getMaxTemperature())));
                if (day2Forecast.getMinTemperature() > -500) {
                    day2MinTemp.setText(String.valueOf(Math.round(day2Forecast.getMinTemperature())) + " - ");
                } else {
                    day2MinTemp.setVisibility(View.GONE);
                }
                day2Description.setText(day2Forecast.getCondition());
                loadConditionIcon(day2Forecast.getConditionIcon(), day2Icon);
            } else {
                day2Wrapper.setVisibility(View.GONE);
            }

            if (day3Forecast != null) {
                day3MaxTemp.setText(String.valueOf(Math.round(day3Forecast.getMaxTemperature())));
                if (day3Forecast.getMinTemperature() > -500) {
                    day3MinTemp.setText(String.valueOf(Math.round(day3Forecast.getMinTemperature())) + " - ");
                } else {
                    day3MinTemp.setVisibility(View.GONE);
                }
                day3Description.setText(day3Forecast.getCondition());
                loadConditionIcon(day3Forecast.getConditionIcon(), day3Icon);
            } else {
                day3Wrapper.setVisibility(View.GONE);
            }

            // The footer divider is shown only when at least one of the three day rows is filled.
            footerDelimiterView.setVisibility((day1Forecast != null || day2Forecast != null || day3Forecast != null ) ? View.VISIBLE : View.GONE);

            // This resumes the activity's enter transition now that the content is bound, in case
            // the activity postponed it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().startPostponedEnterTransition();
            }
        }
    }

    /**
     * Casts the host to WeatherForecastActivity and reads solarField.getName(), so it needs that
     * host and a non-null solarField; unless the default environment equals
     * Environment2.viebrockhaus, the activity's title view shows the site name.
     */
    private void showSiteName() {
        if (getActivity() != null) {
          if ( EnvironmentConfig.defaultEnvironment.equals(EnvironmentConfig.Environment2.viebrockhaus) == false ) {
            ((WeatherForecastActivity) getActivity()).getTitleView().setVisibility(View.VISIBLE);
            ((WeatherForecastActivity) getActivity()).getTitleView().setText(solarField.getName());
          }
        }
    }

    /**
     * Looks up every view from the inflated layout, applies the typefaces, sets the translated
     * labels and the unit texts from the settings.
     */
    private void bindViews(View root) {
        // wrapper
        loadingWrapper = (LinearLayout) root.findViewById(R.id.weather_loading_wrapper);
        // loading
        TextView errView = (TextView) root.findViewById(R.id.weather_err);
        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.weather_progress);

        contentScrollView = (ScrollView) root.findViewById(R.id.weather_content_scrollview);

        // Today :
        todayLabel = (TextView) root.findViewById(R.id.lbl_weather_today);
        todayDate = (TextView) root.findViewById(R.id.weather_today_date);
        todayConditionIcon = (ImageView) root.findViewById(R.id.weather_today_condition_icon);
        todayMaxTemp = (TextView) root.findViewById(R.id.weather_today_max_temp);
        todayTempUnit = (TextView) root.findViewById(R.id.weather_today_temp_unit);
        todayDescription = (TextView) root.findViewById(R.id.weather_today_description);

        // Details :
        feelsLikeWrapper = (LinearLayout) root.findViewById(R.id.weather_feels_like_wrapper);
        feelsLikeLabel = (TextView) root.findViewById(R.id.lbl_weather_feels_like);
        windLabel = (TextView) root.findViewById(R.id.lbl_weather_wind);
        humidityLabel = (TextView) root.findViewById(R.id.lbl_weather_humidity);
        sunriseLabel = (TextView) root.findViewById(R.id.lbl_weather_sunrise);
        sunsetLabel = (TextView) root.findViewById(R.id.lbl_weather_sunset);
        feelsLikeValue = (TextView) root.findViewById(R.id.weather_feels_like);
        windValue = (TextView) root.findViewById(R.id.weather_wind);
        humidityValue = (TextView) root.findViewById(R.id.weather_humidity);
        sunriseValue = (TextView) root.findViewById(R.id.weather_sunrise);
        sunsetValue = (TextView) root.findViewById(R.id.weather_sunset);
        feelsLikeTempUnit = (TextView) root.findViewById(R.id.weather_feels_like_temp_unit);
        windUnit = (TextView) root.findViewById(R.id.weather_wind_unit);

        // Forecast :
        // Day 1 :
        day1Wrapper = (LinearLayout) root.findViewById(R.id.day1_wrapper);
        day1Date = (TextView) root.findViewById(R.id.weather_day1_date);
        day1Icon = (ImageView) root.findViewById(R.id.weather_day1_icon);
        day1MaxTemp = (TextView) root.findViewById(R.id.weather_day1_max_temp);
        day1MinTemp = (TextView) root.findViewById(R.id.weather_day1_min_temp);
        day1Unit = (TextView) root.findViewById(R.id.weather_day1_unit);
        day1Description = (TextView) root.findViewById(R.id.weather_day1_description);
        // Day 2 :
        day2Wrapper = (LinearLayout) root.findViewById(R.id.day2_wrapper);
        day2Date = (TextView) root.findViewById(R.id.weather_day2_date);
        day2Icon = (ImageView) root.findViewById(R.id.weather_day2_icon);
        day2MaxTemp = (TextView) root.findViewById(R.id.weather_day2_max_temp);
        day2MinTemp = (TextView) root.findViewById(R.id.weather_day2_min_temp);
        day2Unit = (TextView) root.findViewById(R.id.weather_day2_unit);
        day2Description = (TextView) root.findViewById(R.id.weather_day2_description);
        // Day 3 :
        day3Wrapper = (LinearLayout) root.findViewById(R.id.day3_wrapper);
        day3Date = (TextView) root.findViewById(R.id.weather_day3_date);
        day3Icon = (ImageView) root.findViewById(R.id.weather_day3_icon);
        day3MaxTemp = (TextView) root.findViewById(R.id.weather_day3_max_temp);
        day3MinTemp = (TextView) root.findViewById(R.id.weather_day3_min_temp);
        day3Unit = (TextView) root.findViewById(R.id.weather_day3_unit);
        day3Description = (TextView) root.findViewById(R.id.weather_day3_description);

        footerDelimiterView = root.findViewById(R.id.weather_footer_delimiter_view);

        forecastTitle = (TextView) root.findViewById(R.id.weather_forecast_title);

        // These typefaces were created in onCreate, which runs before onCreateView calls this
        // method.
        todayLabel.setTypeface(robotoLightTypeface);
        todayDate.setTypeface(robotoMediumTypeface);
        todayMaxTemp.setTypeface(robotoMediumTypeface);
        todayTempUnit.setTypeface(robotoMediumTypeface);
        todayDescription.setTypeface(robotoMediumTypeface);
        feelsLikeLabel.setTypeface(robotoMediumTypeface);
        windLabel.setTypeface(robotoMediumTypeface);
        humidityLabel.setTypeface(robotoMediumTypeface);
        sunriseLabel.setTypeface(robotoMediumTypeface);
        sunsetLabel.setTypeface(robotoMediumTypeface);
        feelsLikeValue.setTypeface(robotoMediumTypeface);
        humidityValue.setTypeface(robotoMediumTypeface);
        windValue.setTypeface(robotoMediumTypeface);
        sunriseValue.setTypeface(robotoMediumTypeface);
        sunsetValue.setTypeface(robotoMediumTypeface);
        feelsLikeTempUnit.setTypeface(robotoMediumTypeface);
        windUnit.setTypeface(robotoMediumTypeface);
        day1Date.setTypeface(robotoMediumTypeface);
        day1MaxTemp.setTypeface(robotoMediumTypeface);
        day1MinTemp.setTypeface(robotoMediumTypeface);
        day1Unit.setTypeface(robotoMediumTypeface);
        day1Description.setTypeface(robotoMediumTypeface);
        day2Date.setTypeface(robotoMediumTypeface);
        day2MaxTemp.setTypeface(robotoMediumTypeface);
        day2MinTemp.setTypeface(robotoMediumTypeface);
        day2Unit.setTypeface(robotoMediumTypeface);
        day2Description.setTypeface(robotoMediumTypeface);
        day3Date.setTypeface(robotoMediumTypeface);
        day3MaxTemp.setTypeface(robotoMediumTypeface);
        day3MinTemp.setTypeface(robotoMediumTypeface);
        day3Unit.setTypeface(robotoMediumTypeface);
        day3Description.setTypeface(robotoMediumTypeface);
        forecastTitle.setTypeface(robotoMediumTypeface);

        forecastTitle.setText( TranslationManager.getInstance().translate("API_Weather_Forecast_Title") );
        todayLabel.setText( TranslationManager.getInstance().translate("API_Dashboard_Today").toUpperCase(locale) );
        feelsLikeLabel.setText( TranslationManager.getInstance().translate("API_Weather_FeelsLike") );
        humidityLabel.setText( TranslationManager.getInstance().translate("API_Weather_Humidity") );
        windLabel.setText(TranslationManager.getInstance().translate("API_Weather_Wind"));
        sunriseLabel.setText( TranslationManager.getInstance().translate("API_Weather_Sunrise") );
        sunsetLabel.setText( TranslationManager.getInstance().translate("API_Weather_Sunset") );
        // These uppercase assignments replace the sunrise and sunset texts set two lines above, so
        // the labels end up uppercased.
        sunriseLabel.setText( TranslationManager.getInstance().translate("API_Weather_Sunrise").toUpperCase(locale) );
        sunsetLabel.setText( TranslationManager.getInstance().translate("API_Weather_Sunset").toUpperCase(locale) );

        // The unit texts need the activity; without it they keep their layout defaults.
        if ( getActivity() == null  ) {
            return;
        }


        String metricsUnit = SettingsPrefs.getInstance().getMetricsUnit( getActivity() );
        todayTempUnit.setText(metricsUnit);
        day1Unit.setText(metricsUnit);
        day2Unit.setText(metricsUnit);
        day3Unit.setText(metricsUnit);
        feelsLikeTempUnit.setText(metricsUnit);
        // A setting equal to "Metrics" selects the kilometre-per-hour symbol, and any other value
        // the miles-per-hour symbol.
        String windUnitStr = SettingsPrefs.getInstance().getMetrics(HomeOwnerApplication.getInstance()).equals("Metrics") ? getString(R.string.kilometer_per_hour_symbol) : getString(R.string.miles_per_hour_symbol);
        windUnit.setText(windUnitStr);


    }

    /**
     * Requires a BitmapDrawable, since any other Drawable fails the cast. With a scale of 1.0 the
     * target size equals the source, e.g. a 64x48 bitmap stays 64x48.
     */
    private Drawable scaleDrawable( Drawable original ) {
        Bitmap originalBitmap = ((BitmapDrawable) original).getBitmap();
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        double multiplyScale = 1.0;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (originalWidth * multiplyScale), (int) (originalHeight * multiplyScale), false);
        Drawable scaledDrawable = new BitmapDrawable(getResources(), resizedBitmap);
        return scaledDrawable;
    }

    /**
     * Maps the icon code to a drawable through WeatherData, passes it through scaleDrawable and
     * sets the result on the given view.
     */
    private void loadConditionIcon(String weatherIcon, ImageView imageView) {
        Drawable d = WeatherData.getWeatherDrawable(weatherIcon);
        Drawable sd = scaleDrawable(d);
        imageView.setImageDrawable(sd);
    }
}

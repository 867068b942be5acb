/*
 * Renders the header of a solar site's detail screen: address, peak power, last update time, live
 * weather and a site photo, with taps that open maps, navigation, a weather forecast screen or a
 * site info screen. Callers must first pass the site and analytics tracker to setSiteAndTracker,
 * because nearly every other method reads solarField. setFragment then fetches live weather, which
 * flows through fetchLiveWeather into showWeather and updateWeatherIcon. showSiteDetails fills the
 * text views and starts loadSiteImage, which waits for layout, fetches the photo with Picasso and
 * saves it to a file for the transition into the site info screen. Click handlers disable the
 * views they launch from, and resetViews turns them back on.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.WeatherData;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Built only from code, with one Context constructor that inflates its own layout, so it is not
 * meant to be declared in XML layouts.
 */
public class DetailsHeaderView extends LinearLayout {

    private TextView lastUpdateText, weatherTemp, addressText, peakPowerText;
    private TextView weatherTempUnit, peakPowerLabel;
    private ImageView weatherIcon, siteImage;
    /**
     * Set by setSiteAndTracker and read by nearly every display, click and fetch path; left null
     * until then.
     */
    private SolarField solarField;
    /**
     * Set by setWeatherData or by a successful live fetch; null means there is no weather to show,
     * so the wrapper is hidden and cannot be re-enabled.
     */
    private WeatherData weatherData;
    private ImageButton navigationButton;
    private LinearLayout weatherWrapper, addressWrapper, peakPowerWrapper;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private SiteImageCallback imageLoadedCallback;
    /**
     * File holding the last downloaded site photo; when present, the site image click passes it
     * along and uses a shared-element transition.
     */
    private File siteImageFile;
    /**
     * Becomes true only when a photo was saved and a callback was registered to receive it.
     */
    private boolean siteImageSaved = false;
    /**
     * Size of the site image view, cached after the first layout in which both are positive, so
     * later loads skip waiting for layout.
     */
    private int imageWidth, imageHeight;

    public DetailsHeaderView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Opens the full address in a maps app through a geo: query with coordinates 0,0, so the app
     * resolves the place by the text instead.
     */
    private OnClickListener mapClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Ui Action", "Button Press").setLabel("Site Address").setValue(solarField.getSiteId()).build());
            // Encoding turns spaces and commas into URI escapes so the whole address stays a
            // single q parameter.
            Uri uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(getAddressString())));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting an intent that no installed app handles would throw, so the launch is
            // skipped in that case.
            if (AndroidUiUtils.canHandleIntent(mapIntent, getContext())) {
                getContext().startActivity(mapIntent);
            }
        }
    };

    /**
     * Same flow as the map listener, but the google.navigation scheme asks for turn-by-turn
     * directions to the address.
     */
    private OnClickListener navigationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Ui Action", "Button Press")
                    .setLabel("Site Navigation").setValue(solarField.getSiteId()).build());
            Uri uri = Uri.parse(String.format("google.navigation:q=%s", Uri.encode(getAddressString())));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (AndroidUiUtils.canHandleIntent(mapIntent, getContext())) {
                getContext().startActivity(mapIntent);
            }
        }
    };

    /**
     * Joins the known address parts with ", ", and adds the state only for US sites: detailed "12
     * Main St", city "Austin", state "TX", country "US" gives "12 Main St, Austin, TX, US", while
     * a site in "France" with a state set gives "1 Rue X, Paris, France".
     */
    private String getAddressString() {
        if(solarField == null) {
            return "";
        }
        return (solarField.getAddressDetailed() != null ? solarField.getAddressDetailed() + ", " : "") +
                (solarField.getAddressCity() != null ? solarField.getAddressCity() + ", " : "") +
                (solarField.getAddressCountry() != null && (solarField.getAddressCountry().equalsIgnoreCase("US") ||
                        solarField.getAddressCountry().equalsIgnoreCase("United States")) && solarField.getAddressState() != null ? solarField.getAddressState() + ", " : "") +
                (solarField.getAddressCountry() != null ? solarField.getAddressCountry() : "");
    }

    public void setSiteImageLoadedCallback(SiteImageCallback callback) {
        imageLoadedCallback = callback;
    }

    /**
     * Stores the data only; showWeather must be called for the views to reflect it.
     */
    public void setWeatherData(WeatherData weatherData) {
        this.weatherData = weatherData;
    }

    /**
     * Inflates the layout into this view itself, finds the child views, applies the bundled Roboto
     * fonts and wires every click handler, so all view fields are non-null once construction ends.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.details_header_view_layout, this);
        Typeface roboto_medium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Medium.ttf");
        Typeface roboto_regular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Regular.ttf");
        Typeface roboto_bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Bold.ttf");
        lastUpdateText = (TextView) rootView.findViewById(R.id.last_update);
        weatherTempUnit =  (TextView) rootView.findViewById(R.id.weather_temp_unit);
        weatherTemp = (TextView) rootView.findViewById(R.id.detail_weather_temp);
        weatherIcon = (ImageView) rootView.findViewById(R.id.detail_weather_icon);
        weatherWrapper = (LinearLayout) rootView.findViewById(R.id.details_weather_wrapper);
        addressText = (TextView) rootView.findViewById(R.id.details_address);
        peakPowerLabel = (TextView) rootView.findViewById(R.id.lbl_detail_energy_production_peakpower);
        peakPowerWrapper = (LinearLayout) rootView.findViewById(R.id.peak_power_wrapper);
        peakPowerText = (TextView) rootView.findViewById(R.id.detail_energy_production_peakpower);
        navigationButton = (ImageButton) rootView.findViewById(R.id.address_navigation);
        siteImage = (ImageView) rootView.findViewById(R.id.details_site_image);
        addressWrapper = (LinearLayout) rootView.findViewById(R.id.address_wrapper);
        // Starts enabled so the first tap can open the site info screen; the click handler
        // disables it afterwards.
        siteImage.setEnabled(true);
        addressText.setTypeface(roboto_regular);
        weatherTempUnit.setTypeface(roboto_bold);
        peakPowerLabel.setTypeface(roboto_regular);
        peakPowerText.setTypeface(roboto_bold);
        weatherWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled view no longer delivers clicks, so repeated taps cannot stack
                // forecast screens; enableWeatherWrapper or resetViews turns it back on.
                weatherWrapper.setEnabled(false);
                final Intent intent = new Intent(getContext(), WeatherForecastActivity.class);
                intent.putExtra("solar_field", solarField);
                intent.putExtra("com.evnelio.monitor.KEY_WEATHER_DATA", weatherData);
                // The icon is paired with a transition name so the forecast screen can animate it
                // from this header.
                Pair<View, String> weatherImageElement = Pair.<View, String>create(weatherIcon, "shared_element_weather_image");
                // A scene transition needs an Activity, so the forecast screen is started only
                // when the view's context is one.
                if (getContext() instanceof Activity) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(),
                            weatherImageElement);
                    getContext().startActivity(intent, options.toBundle());
                }
            }
        });

        siteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a site there is nothing to show, so the tap is ignored before any intent
                // is built.
                if(solarField == null) {
                    return;
                }
                final Intent fullSiteImageIntent = new Intent(getContext(), SiteInfoActivity.class);
                fullSiteImageIntent.putExtra("solar_field", solarField);
                if (siteImageFile != null) {
                    fullSiteImageIntent.putExtra("image_bitmap_file", siteImageFile);
                }
                if (analyticsTracker != null) {
                    analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Ui Action", "Button Press").setLabel("Site Image").setValue(solarField.getSiteId()).build());
                }
                Context context = getContext();
                if (context != null) {
                    // The shared-element animation is used only once the photo exists as a file,
                    // since the next screen receives that file to draw the same image.
                    if (siteImageFile != null) {
                        Pair<View, String> imageElement = Pair.<View, String>create(siteImage, "shared_element_image_site");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), imageElement);
                        getContext().startActivity(fullSiteImageIntent, options.toBundle());
                    } else {
                        getContext().startActivity(fullSiteImageIntent);
                    }
                    siteImage.setEnabled(false);
                }
            }
        });
        navigationButton.setOnClickListener(navigationClickListener);
        addressWrapper.setOnClickListener(mapClickListener);
    }

    /**
     * Builds the image URL from the string template, base URL, site id and encoded image name,
     * plus size limits taken from this header: a 1080 by 300 header asks for maxWidth=1080 and
     * maxHeight=600. Loading only starts while the fragment is active.
     */
    private void fetchSiteImage(Fragment fragment) {
        String imageUrl = solarField.getImageName();
        try {
            if (getContext() == null) return;
            imageUrl = String.format(getContext().getString(R.string.image_url),
                    ApiServices.getInstance().baseUrl, solarField.getSiteId(),
                    URLEncoder.encode(imageUrl, "UTF-8") + "?maxWidth="
                            + getWidth() + "&" + "maxHeight=" + (getHeight() * 2));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, imageUrl still holds the raw image name and is loaded as-is.
            e.printStackTrace();
        }

        if (AndroidUiUtils.isFragmentActive(fragment)) {
            RequestCreator requestCreator = ApiServices.getPicasso().load(imageUrl);
            requestCreator.placeholder(R.drawable.img_dashboard_placeholder);
            requestCreator.error(R.color.hint_text_gray);
            // The request goes into the held Target rather than straight into the ImageView, so
            // the bitmap can also be saved to a file.
            requestCreator.into(picassoTarget);
        }
    }

    /**
     * Kept in a field because Picasso holds targets weakly, and a target with no other reference
     * could be collected before the image arrives.
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            siteImage.setImageBitmap(bitmap);
            File file = null;
            if (getContext() != null) {
                try {
                    // Saved under the same name as the shared-element transition; the file is what
                    // the site image click hands to the site info screen.
                    file = AndroidUiUtils.saveBitmapToFile(getContext(), bitmap, "shared_element_image_site", false);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A failed save leaves siteImageFile as before, so the click falls back to a plain
                // launch without animation.
                if (file != null) {
                    siteImageFile = file;
                    if (imageLoadedCallback != null) {
                        imageLoadedCallback.onSiteImageLoaded(file);
                        siteImageSaved = true;
                    }
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }
    };

    /**
     * Requests the site's current weather asynchronously; callers must have set the site first,
     * since its id is read right away.
     */
    public void fetchLiveWeather(final Fragment f) {
        retrofit2.Call<WeatherData> call = ApiServices.getInstance().getUserApi().getLiveWeather(solarField.getSiteId());
        CallUtils.enqueue(call, new Callback<WeatherData>() {
            @Override
            public void onResponse(Call<WeatherData> call, Response<WeatherData> response) {
                if (response.isSuccessful()) {
                    weatherData = response.body();
                    // An empty reading counts as no weather data
                    if (TextUtils.isEmpty(weatherData.getCurrentCondition()) && weatherData.getCurrentTemperature() == 0.0f) {
                        weatherData = null;
                    }
                    // Also called when the reading was discarded as empty, which makes showWeather
                    // hide the weather block.
                    showWeather(f);
                } else {
                    // An unsuccessful response leaves the weather views untouched and only records
                    // the HTTP message to analytics, with -1 as the value when no site is set.
                    analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("SiteDetailFragment", "getLiveWeather Not Successful")
                            .setLabel(response.message()).setValue(solarField != null ? solarField.getSiteId() : -1).build());
                }
            }

            @Override
            public void onFailure(Call<WeatherData> call, Throwable t) {
                t.printStackTrace();
                analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("SiteDetailFragment", "getLiveWeather Failure")
                        .setLabel(t.getMessage()).setValue(solarField != null ? solarField.getSiteId() : -1).build());
            }
        });
    }

    /**
     * Shows the block only while the fragment is active, but hides it whenever there is no data;
     * the temperature is rounded to a whole number, so 21.6 shows as "22".
     */
    public void showWeather(Fragment f) {
        if (weatherData != null) {
            if (AndroidUiUtils.isFragmentActive(f)) {
                weatherTemp.setText(String.valueOf(Math.round(weatherData.getCurrentTemperature())));
                if (f.getActivity() != null) {
                    // The unit label comes from the user's measurement setting and needs the
                    // fragment's activity, so it is left unchanged when the fragment is detached.
                    weatherTempUnit.setText(SettingsPrefs.getInstance().getMetricsUnit(f.getActivity()));
                }
                updateWeatherIcon();
                weatherWrapper.setVisibility(View.VISIBLE);
            }
        } else {
            weatherWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Only re-enabled when weather exists, so a block with no data stays unclickable.
     */
    public void enableWeatherWrapper() {
        if (weatherData != null) {
            weatherWrapper.setEnabled(true);
        }
    }

    /**
     * INVISIBLE keeps the address's space in the layout, so the header's height does not change
     * when the address is hidden.
     */
    public void setAddressVisible(boolean visible) {
        addressText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Must be called before the show, fetch and load methods, which all read the site without
     * guarding against its absence.
     */
    public void setSiteAndTracker(SolarField solarField, com.google.android.gms.analytics.Tracker tracker) {
        this.solarField = solarField;
        analyticsTracker = tracker;
    }

    /**
     * Fills the address, peak power and last update texts, then starts the site photo load;
     * nothing happens without a site.
     */
    public void showSiteDetails(Fragment f) {
        NumberFormat numberFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().
                getLocaleObject(HomeOwnerApplication.getInstance()));
        // Peak power shows at most two decimals in the user's locale: 5.4567 becomes "5.46" in
        // English and "5,46" in German.
        numberFormat.setMaximumFractionDigits(2);
        if (solarField != null) {
            // Consumption-only sites have no peak power to show; INVISIBLE keeps the row's space
            // so the header layout stays aligned.
            if (solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
                peakPowerWrapper.setVisibility(View.INVISIBLE);
            }
            addressText.setText(getAddressString());
            peakPowerText.setText(numberFormat.format(solarField.getPeakPower()));
            peakPowerLabel.setText(String.format(" kWp"));
            // A last update time of 0 means none is known, so the line is hidden instead of
            // showing a date from 1970.
            if (solarField == null || solarField.getLastUpdateTime() == 0) {
                lastUpdateText.setVisibility(GONE);
            } else {
                if (AndroidUiUtils.isFragmentActive(f)) {
                    if (getContext() == null) {
                        return;
                    }
                    lastUpdateText.setVisibility(VISIBLE);
                    // Prefixes the translated label to the date, time and year formatted from
                    // epoch milliseconds in the device's conventions.
                    lastUpdateText.setText(new StringBuilder(TranslationManager.getInstance().translate("API_Dashboard_LastUpdate"))
                            .append(" ").append(DateUtils.formatDateTime(getContext(), solarField.getLastUpdateTime(), DateUtils.FORMAT_SHOW_TIME |
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)).toString());
                }
            }
            loadSiteImage(f);
        }
    }

    /**
     * Ties the header to its fragment: the live weather is fetched for the site set by
     * setSiteAndTracker and shown while that fragment is active.
     */
    public void setFragment(Fragment fragment) {
        fetchLiveWeather(fragment);
    }

    /**
     * Shows or hides the header's buttons (navigation), e.g. to leave them out of a screenshot.
     */
    public void setButtonsVisible(boolean visible) {
        navigationButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called when the screen comes back so the weather block and site image, which were disabled
     * on tap, can be pressed again.
     */
    public void resetViews() {
        enableWeatherWrapper();
        if (siteImage != null) {
            siteImage.setEnabled(true);
        }
    }

    /**
     * Picks a bundled drawable from the start of the icon URL's last path segment:
     * "/icons/PartlyCloudy.png" yields "PartlyCloudy.png", which matches "Partly". The prefixes do
     * not overlap, so the order of the checks does not change the result.
     */
    private void updateWeatherIcon() {
        if (weatherData != null && weatherData.getCurrentConditionIcon() != null && weatherData.getCurrentConditionIcon().length() > 0) {
            Drawable weatherIconDrawable = null;
            String weatherIconStr = Uri.parse(weatherData.getCurrentConditionIcon()).getLastPathSegment();
            if (weatherIconStr.startsWith("Cloudy")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_cloud);
            } else if (weatherIconStr.startsWith("Dust")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_dust);
            } else if (weatherIconStr.startsWith("Fair")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_fair);
            } else if (weatherIconStr.startsWith("Fog")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_fog);
            } else if (weatherIconStr.startsWith("FrozenMix")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_frozen_mix);
            } else if (weatherIconStr.startsWith("Hurricane")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_hurricane);
            } else if (weatherIconStr.startsWith("Partly")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_partly_cloudy);
            } else if (weatherIconStr.startsWith("Showers")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_showers);
            } else if (weatherIconStr.startsWith("Snow")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_snow);
            } else if (weatherIconStr.startsWith("Sunny")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_sunny);
            } else if (weatherIconStr.startsWith("Windy")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_wind);
            } else if (weatherIconStr.startsWith("LightRain")) {
                weatherIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_weather_big_light_rain);
            } else {
                // An unknown icon name is reported to Crashlytics and leaves whatever icon was
                // shown before.
                Crashlytics.logException(new IndexOutOfBoundsException("The  weather image string is " +
                        "illegal - " + weatherData.getCurrentConditionIcon()));
            }

            if (weatherIconDrawable != null) {
                // Wrapping before tinting applies the tint on all API levels supported by the
                // compat library.
                weatherIconDrawable = DrawableCompat.wrap(weatherIconDrawable);
                DrawableCompat.setTint(weatherIconDrawable, ContextCompat.getColor(getContext(), R.color.primary));
                weatherIcon.setImageDrawable(weatherIconDrawable);
            }
        }
    }

    /**
     * Loads the site photo, or shows the placeholder when the site has no image name; the view's
     * size is needed first, because fetchSiteImage asks the server for an image of this view's
     * size.
     */
    public void loadSiteImage(final Fragment f) {
        if (!TextUtils.isEmpty(solarField.getImageName())) {
            if (imageWidth > 0 && imageHeight > 0) {
                fetchSiteImage(f);
            } else {
                // Wait for layout so the image can be requested at the view's size
                siteImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout can pass with a zero size, so the listener stays registered until
                        // both sides are positive.
                        imageWidth = siteImage.getWidth();
                        imageHeight = siteImage.getHeight();
                        if (imageHeight > 0 && imageWidth > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // Removed before fetching so later layout passes do not start the
                                // same download again; older platforms only offer the renamed
                                // method.
                                siteImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                siteImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            fetchSiteImage(f);
                        }
                    }
                });
            }
        } else {
            if (getContext() == null) return;
            siteImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_dashboard_placeholder));
        }
    }

    /**
     * Lets callers check whether a saved photo file was handed to the registered callback.
     */
    public boolean isSiteImageSaved() {
        return siteImageSaved;
    }

}

/*
 * Hosts WeatherDetailsFragment for the solar field passed in the intent and shows the field's name
 * as the toolbar title. The fragment receives the field and any weather data from the intent as
 * arguments. Between onStart and onStop, the activity listens to ConnectivityMonitor and asks the
 * fragment to load the weather again when the connection returns.
 */
package com.evnelio.homeowner.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;
import com.evnelio.homeowner.R;

public class WeatherForecastActivity extends AppCompatActivity implements ConnectivityListener {

    private WeatherDetailsFragment weatherFragment;
    private Toolbar toolbar;
    private TextView titleView;

    public TextView getTitleView() { return titleView; }

    @Override
    public void onConnected() {
        // Skips the reload when no fragment was found or it is not attached yet.
        if (weatherFragment != null && weatherFragment.isAdded()) {
            weatherFragment.loadWeather();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Holds the enter transition until startPostponedEnterTransition is called; this API
            // exists only from Lollipop on.
            postponeEnterTransition();
        }

        setContentView(R.layout.activity_weather_forecast);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The intent must carry solar_field, since its name is read next.
        SolarField solarField = getIntent().getParcelableExtra("solar_field");
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(solarField.getName());

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and weatherFragment is looked up from the container again.
        if (savedInstanceState == null) {

            Bundle args = new Bundle();
            args.putParcelable("solar_field", solarField);
            // The weather data is copied from the intent as is, so a missing extra puts null into
            // the arguments.
            args.putParcelable("com.evnelio.monitor.KEY_WEATHER_DATA", getIntent().getParcelableExtra("com.evnelio.monitor.KEY_WEATHER_DATA"));

            weatherFragment = new WeatherDetailsFragment();
            weatherFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.weather_forecast_container, weatherFragment);
            transaction.commit();

        } else {
            weatherFragment = (WeatherDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.weather_forecast_container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Runs the return transition before finishing, pairing with the postponed enter
                // transition.
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started and removed in onStop, so no reload runs
        // while the screen is hidden.
        ConnectivityMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ConnectivityMonitor.getInstance().removeListener(this);
    }
}

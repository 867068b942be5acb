/*
 * Edits one location automation and returns it as the activity result. onCreate fills the fields
 * from an existing automation when one is passed, and the seek bar maps steps to metres through
 * radius(). The place comes either from useCurrentLocation, which reverse-geocodes the last known
 * fix on a worker thread, or from save, which geocodes the typed address on a worker thread. Both
 * hand results back through runOnUiThread. currentLatLng and currentAddress link the two paths:
 * save reuses them only while the address field still matches, and finishWith builds the result.
 */
package com.evnelio.homeautomation.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evnelio.homeautomation.models.LocationAutomation;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Adds or edits one location automation: a name, a place (the address looked up, or the phone's
 * current location) and a radius. Returns it under "added_location" (RESULT_OK); deleting an
 * edited one returns 126.
 */
public class AddLocationAutomationActivity extends HomeAutomationBaseActivity {

    /** Radius steps of the seek bar: 100 m to 5 km. */
    private static final int MIN_RADIUS = 100;
    private static final int RADIUS_STEP = 100;

    private EditText nameEditText;
    private EditText addressEditText;
    private SeekBar radiusSeekBar;
    private TextView radiusText;
    /** The place last taken from the phone's location or the edited automation, with its address text. */
    private LatLng currentLatLng;
    private String currentAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_add_location_automation);

        nameEditText = findViewById(ViewIds.location_automation_name_edit_text);
        addressEditText = findViewById(ViewIds.et_home_address);
        radiusSeekBar = findViewById(ViewIds.map_radius);
        radiusText = findViewById(ViewIds.radius_text_view);
        Button deleteButton = findViewById(ViewIds.delete_location_button);

        ((TextView) findViewById(ViewIds.toolbar_title_text_view)).setText(TranslationManager.getInstance().translate("API_Select_Location_Automation_Title__MAX_30"));

        // 49 is the top step: radius() gives 100 + 49 × 100 = 5000 m.
        radiusSeekBar.setMax(49);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRadius();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Present only when an existing automation is edited; when absent the screen starts empty
        // at progress 4 (500 m) with no delete button.
        LocationAutomation automation = getIntent().getParcelableExtra("selected_location_automation");
        if (automation != null) {
            nameEditText.setText(automation.getName());
            addressEditText.setText(automation.getAddress());
            // kept as the place unless the address is changed
            currentLatLng = automation.getLatLng();
            currentAddress = automation.getAddress();
            // Inverse of radius(): 1200 m gives (1200 − 100) / 100 = 11. A radius between steps
            // rounds down to a step.
            radiusSeekBar.setProgress((int) ((automation.getRadius() - MIN_RADIUS) / RADIUS_STEP));
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            radiusSeekBar.setProgress(4);
            deleteButton.setVisibility(View.GONE);
        }
        // Needed because setProgress fires onProgressChanged only on a change; a stored 100 m
        // gives progress 0, the initial value, and would leave the label blank.
        showRadius();

        Button myLocation = findViewById(ViewIds.my_location_wrapper);
        myLocation.setText(TranslationManager.getInstance().translate("API_My_Location"));
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useCurrentLocation();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 126 is the result code the caller gets for deletion; no data is attached.
                setResult(126);
                finish();
            }
        });
        ((ImageButton) findViewById(ViewIds.toolbar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button) findViewById(ViewIds.toolbar_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Takes the phone's last known location (GPS, else network) as the place, with its address
     * when the geocoder knows one. Without the location permission it is asked for first.
     */
    private void useCurrentLocation() {
        // Without the permission it only requests it (request code 1) and returns, so no location
        // is read on this tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getLastKnownLocation gives a cached fix or null; GPS is tried first, then the network
        // provider.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // With neither provider holding a fix, the place stays as it was and a message is shown.
        if (location == null) {
            Toast.makeText(this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into a final local so the anonymous Runnables can capture it.
        final Location here = location;
        // The geocoder looks the address up over the network, so off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fallback text is the coordinates to five decimals, e.g. "12.34567, 76.54321";
                // Locale.US keeps the decimal separator a dot whatever the phone's language.
                String address = String.format(Locale.US, "%.5f, %.5f", here.getLatitude(), here.getLongitude());
                try {
                    // At most one result is asked for, and only its first address line is used; a
                    // null line keeps the coordinates text.
                    List<Address> found = new Geocoder(AddLocationAutomationActivity.this).getFromLocation(here.getLatitude(), here.getLongitude(), 1);
                    if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                        address = found.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    // the coordinates stay as the address
                }
                final String shown = address;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fields and text are set together on the UI thread, so the field equals
                        // currentAddress and a save right after reuses this LatLng without another
                        // lookup.
                        currentLatLng = new LatLng(here.getLatitude(), here.getLongitude());
                        currentAddress = shown;
                        addressEditText.setText(currentAddress);
                    }
                });
            }
        }).start();
    }

    private int radius() {
        // Progress 4 gives 100 + 4 × 100 = 500 m.
        return MIN_RADIUS + radiusSeekBar.getProgress() * RADIUS_STEP;
    }

    private void showRadius() {
        // Shows the number followed by the translated unit word, e.g. "500 " then the word.
        radiusText.setText(radius() + " " + TranslationManager.getInstance().translate("API_Meter_Long__MAX_15"));
    }

    /**
     * Needs a name and the place already taken or an address that the geocoder finds (looked up
     * off the main thread); otherwise the screen stays open with a message.
     */
    private void save() {
        String name = nameEditText.getText().toString().trim();
        String address = addressEditText.getText().toString().trim();
        // An empty name or address after trimming keeps the screen open with a message.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            Toast.makeText(this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The known place is reused only when the trimmed field equals currentAddress exactly; any
        // edit sends the text to the geocoder.
        if (currentLatLng != null && address.equals(currentAddress)) {
            finishWith(name, address, currentLatLng);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    found = new Geocoder(AddLocationAutomationActivity.this).getFromLocationName(address, 1);
                } catch (IOException e) {
                    // A failed lookup is treated like no match.
                    found = null;
                }
                final List<Address> places = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No match keeps the screen open with a message, so the user can correct
                        // the address.
                        if (places == null || places.isEmpty()) {
                            Toast.makeText(AddLocationAutomationActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Finishes with the first match's coordinates but keeps the typed text as
                        // the address.
                        finishWith(name, address, new LatLng(places.get(0).getLatitude(), places.get(0).getLongitude()));
                    }
                });
            }
        }).start();
    }

    private void finishWith(String name, String address, LatLng latLng) {
        Intent data = new Intent();
        // The radius is read when finishing, so after a lookup it is the seek bar's value at that
        // moment.
        data.putExtra("added_location", new LocationAutomation(name, address, latLng, radius()));
        setResult(RESULT_OK, data);
        finish();
    }
}

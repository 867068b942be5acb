/*
 * Builds a location automation from two choices, each made in a child screen: a place picked in
 * SelectLocationAutomationActivity (request 155) and an enter or exit trigger picked in
 * SetAutomationDirectionActivity (request 156). The results are held in locationAutomation and
 * selectedDirection, and each is redrawn by its own refresh method. When a place is set, the map
 * fragment is looked up and the camera is fitted to the circle of the chosen radius. Saving hands
 * both values to GeofenceManager and works only once both are set. The activity's lifecycle events
 * are forwarded to the map fragment once it exists.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.evnelio.homeautomation.models.LocationAutomation;

import app.chart.TranslationManager;
import app.geo.GeoDestination;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.store.GeofenceManager;

import java.text.DecimalFormat;

public class CreateLocationAutomationActivity extends AppCompatActivity implements OnMapReadyCallback {
	private ImageButton backButton;
	private TextView titleTextView;
	private Button saveButton;


	private SupportMapFragment mapFragment;
	private ConstraintLayout mapWrapper, myLocationWrapper, radiusWrapper;
	private View triggerWrapper, locationWrapper;
	private TextView radiusCircleText;
	private ImageView triggerArrow;

	private TextView triggerTitleText, triggerStatusText;
	private TextView locationTitleText, locationStatusText;

	private LocationAutomation locationAutomation;
	// 0 = off, 1 = on enter, 2 = on exit
	private int selectedDirection = 0;

	/**
	 * Looks up every view and binds both row clicks to their child screens; refreshLocationView
	 * and refreshDirectionView depend on these fields, so this must run before them.
	 */
	private void initViews() {
		// toolbar
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		backButton = findViewById(ViewIds.toolbar_back_button);
		titleTextView = findViewById(ViewIds.toolbar_title_text_view);
		saveButton  = findViewById(ViewIds.toolbar_save_button);

		// map views
		mapWrapper = findViewById(ViewIds.map_wrapper);
		myLocationWrapper = findViewById(ViewIds.my_location_wrapper);
		radiusWrapper = findViewById(ViewIds.radius_wrapper);
		View middleView = findViewById(ViewIds.middle_view);
		ImageView circleImageView = findViewById(ViewIds.radius_circle_image);
		ImageView arrowImageView = findViewById(ViewIds.arrow);
		radiusCircleText = findViewById(ViewIds.radius_circle_text);
		triggerArrow = findViewById(ViewIds.trigger_arrow);

		// trigger
		triggerWrapper = findViewById(ViewIds.trigger_wrapper);
		triggerTitleText = findViewById(ViewIds.trigger_title_text_view);
		triggerStatusText = findViewById(ViewIds.trigger_status_text_view);

		// location
		locationWrapper = findViewById(ViewIds.location_wrapper);
		locationTitleText = findViewById(ViewIds.location_title_text_view);
		locationStatusText = findViewById(ViewIds.location_status_text_view);

		triggerTitleText.setText(TranslationManager.getInstance().translate("API_Location_Activation_Trigger__MAX_20"));
		locationTitleText.setText(TranslationManager.getInstance().translate("API_Location_Activation_Location__MAX_20"));

		locationWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CreateLocationAutomationActivity.this, SelectLocationAutomationActivity.class);
				// The current place is passed along so the picker can start from it; the result
				// comes back in onActivityResult under the same key.
				intent.putExtra("selected_location_automation", locationAutomation);
				startActivityForResult(intent, 155);
			}
		});

		triggerWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CreateLocationAutomationActivity.this, SetAutomationDirectionActivity.class);
				intent.putExtra("selected_direction", selectedDirection);
				startActivityForResult(intent, 156);
			}
		});

		setupListeners();
	}

	private void setupListeners(){
		titleTextView.setText(TranslationManager.getInstance().translate("API_Location_Activation_Title__MAX_30"));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A trigger of 0 means off, so saving needs a place and an enter or exit trigger;
				// otherwise only a toast is shown and the screen stays open.
				if(locationAutomation!=null && selectedDirection!=0){
					GeofenceManager.getInstance().addGeofence(locationAutomation, selectedDirection);
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(CreateLocationAutomationActivity.this, "ERROR!!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * The map fragment is looked up only once a place exists, so mapFragment stays null, and the
	 * lifecycle forwarding below stays idle, until then. Requesting the map only here also keeps
	 * onMapReady from running with a null locationAutomation.
	 */
	private void refreshLocationView() {
		if (locationAutomation == null) {
			mapWrapper.setVisibility(View.GONE);
			locationStatusText.setText(TranslationManager.getInstance().translate("API_Location_Activation_Off__MAX_10"));
		} else {
			mapWrapper.setVisibility(View.VISIBLE);
			locationStatusText.setText(locationAutomation.getName());
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.map);
			mapFragment.getMapAsync(this);
		}
	}

	private void refreshDirectionView() {
		switch (selectedDirection) {
			// Any value other than 1 or 2 falls into the off branch.
			default:
			case 0:
				triggerStatusText.setText(TranslationManager.getInstance().translate("API_Location_Activation_Off__MAX_10"));
				triggerArrow.setVisibility(View.INVISIBLE);
				break;
			case 1:
				triggerStatusText.setText(TranslationManager.getInstance().translate("API_Location_Activation_Enter_Status__MAX_25"));
				triggerArrow.setVisibility(View.VISIBLE);
				// The arrow is drawn unrotated for enter and turned 180 degrees for exit.
				triggerArrow.setRotation(0);
				break;
			case 2:
				triggerStatusText.setText(TranslationManager.getInstance().translate("API_Location_Activation_Exit_Status__MAX_25"));
				triggerArrow.setVisibility(View.VISIBLE);
				triggerArrow.setRotation(180);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two request codes are checked separately, and the result data is read only for
		// RESULT_OK, so a cancelled child screen leaves the current values unchanged.
		if (requestCode == 155 && resultCode == RESULT_OK) {
			locationAutomation = data.getParcelableExtra("selected_location_automation");
			refreshLocationView();
		}
		if (requestCode == 156 && resultCode == RESULT_OK) {
			selectedDirection = data.getIntExtra("selected_direction", 0);
			refreshDirectionView();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_create_location_automation);
		// Saved state wins over intent extras, and each source is used only when it holds both
		// keys; otherwise the screen starts with no place and trigger 0.
		if (savedInstanceState != null && savedInstanceState.containsKey("selected_location_automation") && savedInstanceState.containsKey("selected_direction")) {
			locationAutomation = savedInstanceState.getParcelable("selected_location_automation");
			selectedDirection = savedInstanceState.getInt("selected_direction", 0);
		}else if(getIntent().hasExtra("selected_location_automation") && getIntent().hasExtra("selected_direction")){
			locationAutomation = getIntent().getParcelableExtra("selected_location_automation");
			selectedDirection = getIntent().getIntExtra("selected_direction", 0);
		}
		// Asked on every creation, but only on Android Q and later and only while the background
		// location permission is missing.
		requestBackgroundLocationPermission();
		initViews();
		refreshLocationView();
		refreshDirectionView();
	}

	private void requestBackgroundLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 121);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapFragment != null)
			mapFragment.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapFragment != null)
			mapFragment.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapFragment != null)
			mapFragment.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 121) {
			// Asks again only after a denial while the system still says a rationale should be
			// shown. A denial the system will no longer prompt for therefore ends the repeat.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
				requestBackgroundLocationPermission();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapFragment != null)
			mapFragment.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("selected_location_automation", locationAutomation);
		outState.putInt("selected_direction", selectedDirection);
		// The map fragment also writes its state into the same bundle.
		if (mapFragment != null)
			mapFragment.onSaveInstanceState(outState);
	}

	/**
	 * Fits the camera to the geofence circle. It takes the four points one radius away from the
	 * centre at bearings 0, 90, 180 and 270 degrees and builds a bounds box that just encloses the
	 * circle.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		LatLng north = GeoDestination.destination(locationAutomation.getLatLng(), locationAutomation.getRadius(), 0.0d);
		LatLng east = GeoDestination.destination(locationAutomation.getLatLng(), locationAutomation.getRadius(), 90.0d);
		LatLng south = GeoDestination.destination(locationAutomation.getLatLng(), locationAutomation.getRadius(), 180.0d);
		LatLng west = GeoDestination.destination(locationAutomation.getLatLng(), locationAutomation.getRadius(), 270.0d);
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		boundsBuilder.include(north);
		boundsBuilder.include(east);
		boundsBuilder.include(south);
		boundsBuilder.include(west);
		final LatLngBounds bounds = boundsBuilder.build();
		final GoogleMap map = googleMap;
		// The camera is moved only after the map has loaded, since newLatLngBounds with padding
		// needs the map view to have a size.
		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// The padding equals the vertical gap between the two overlay wrappers, so the
				// circle fits inside the area they leave free.
				int padding = radiusWrapper.getTop() - myLocationWrapper.getTop();  // offset from edges of the map in pixels
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
			}
		});
		// A radius of exactly 1000 still shows in whole metres, truncated by the int cast.
		// Anything larger is divided by 1000 and shown in kilometres with at most two decimals.
		if (locationAutomation.getRadius() <= 1000) {
			radiusCircleText.setText((int) locationAutomation.getRadius() + " " + TranslationManager.getInstance().translate("API_Meter_Short__MAX_5"));
		} else {
			DecimalFormat df = new DecimalFormat("##.##");
			radiusCircleText.setText(df.format(locationAutomation.getRadius() / 1000) + " " + TranslationManager.getInstance().translate("API_Kilometer_Short__MAX_5"));
		}
	}
}

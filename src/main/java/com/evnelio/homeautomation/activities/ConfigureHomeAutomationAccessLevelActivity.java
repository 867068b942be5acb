/*
 * Lets the user view and change which access level a site grants, using a three-entry spinner and
 * reporting the outcome to the calling screen. onCreate either starts a fresh load from the
 * intent's site id or restores the loaded and chosen levels from saved state. The loaded value
 * then flows into currentAccessLevel and on into populateSpinner. Apply sends the spinner's choice
 * through updateCall, and on success the level is returned in the result intent. Both server calls
 * log failures to the Google Analytics tracker and Firebase. The connectivity listener, registered
 * only between onStart and onStop, retries the load while nothing has loaded yet.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.AccessLevel;
import com.evnelio.common.models.AccessLevelRequest;
import com.evnelio.common.models.AccessLevelResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;

import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigureHomeAutomationAccessLevelActivity extends HomeAutomationBaseActivity implements ConnectivityListener {
	private Call<AccessLevelResponse> accessLevelCall;
	private Call<Void> updateCall;
	private Tracker tracker;
	private FirebaseAnalytics firebaseAnalytics;

	private Toolbar toolbar;
	private Spinner accessSpinner;
	private TextView accessText;
	private TextView accessDescription;
	private TextView cancelButton;
	private TextView applyButton;
	private LinearLayout permissionLayout;
	private ProgressBar permissionProgress;

	/**
	 * Set only by the spinner listener, so it stays null until the spinner reports a selection;
	 * Apply treats null as "no change".
	 */
	private AccessLevel selectedAccessLevel = null;
	/**
	 * Stays null until a load succeeds. onConnected relies on that to know a reload is still
	 * needed.
	 */
	private AccessLevel currentAccessLevel = null;
	/**
	 * Stays 0 if the intent has no "ARG_SITE_ID" extra; it is sent with every request and used as
	 * the analytics value.
	 */
	private long siteId = 0;

	/**
	 * Handles the load result. On transport failure the progress bar hides but the permission
	 * layout stays hidden, so onConnected is what brings a retry.
	 */
	private Callback<AccessLevelResponse> accessLevelCallback = new Callback<AccessLevelResponse>() {
		@Override
		public void onFailure(Call<AccessLevelResponse> call, Throwable t) {
			t.printStackTrace();
			AndroidUiUtils.showUnknownError();
			permissionProgress.setVisibility(View.GONE);
			// track error
			HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder("Error", "Get Access Level");
			ev.setLabel(t.getMessage());
			ev.setValue(siteId);
			tracker.send(ev.build());

			Bundle params = new Bundle();
			params.putString("info", t.getMessage());
			params.putString("label", siteId + "");
			firebaseAnalytics.logEvent("Error_Get_Access_Level", params);
		}

		@Override
		public void onResponse(Call<AccessLevelResponse> call, Response<AccessLevelResponse> response) {
			permissionProgress.setVisibility(View.GONE);
			if (response.isSuccessful()) {
				// A successful response with an empty body leaves the layout hidden and
				// currentAccessLevel null.
				if (response.body() != null) {
					currentAccessLevel = response.body().getAccessLevel();
					showCurrentAccessLevel();
					permissionLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// track error
				HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder("Error", "Get Access Level");
				ev.setLabel(response.message());
				ev.setValue(siteId);
				tracker.send(ev.build());

				Bundle params = new Bundle();
				params.putString("info", response.message());
				params.putString("label", siteId + "");
				firebaseAnalytics.logEvent("Error_Get_Access_Level", params);

				// A 403 ends the screen with result code 101 instead of showing an error; other
				// codes just show the generic error.
				if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
					setResult(101);
					finish();
				} else {
					AndroidUiUtils.showUnknownError();
				}
			}
		}
	};
	/**
	 * Handles the Apply request; every path re-enables the button that onClick disabled, so the
	 * user can retry after an error.
	 */
	private Callback<Void> updateCallback = new Callback<Void>() {
		@Override
		public void onFailure(Call<Void> call, Throwable t) {
			t.printStackTrace();
			applyButton.setEnabled(true);
			AndroidUiUtils.showUnknownError();

			// track error
			HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder("Error", "Update Access Level");
			ev.setLabel(t.getMessage());
			ev.setValue(siteId);
			tracker.send(ev.build());

			Bundle params = new Bundle();
			params.putString("action", t.getMessage());
			params.putString("label", siteId + "");
			firebaseAnalytics.logEvent("Error_Update_Access_Level", params);
		}

		@Override
		public void onResponse(Call<Void> call, Response<Void> response) {
			applyButton.setEnabled(true);
			if (response.isSuccessful()) {
				// The change is committed locally only after the server accepts it, and the new
				// level goes back to the caller under "ARG_ACCESS_LEVEL".
				currentAccessLevel = selectedAccessLevel;
				// track access level
				HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder("Home Automation", "Update Access Level");
				ev.setLabel(currentAccessLevel.toString());
				ev.setValue(siteId);
				tracker.send(ev.build());
				Bundle params = new Bundle();
				params.putString("action", currentAccessLevel.toString());
				params.putString("label", siteId + "");
				firebaseAnalytics.logEvent("HA_Update_Access_Level", params);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ARG_ACCESS_LEVEL", currentAccessLevel);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				// track error
				HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder("Error", "Update Access Level");
				ev.setLabel(response.message());
				ev.setValue(siteId);
				tracker.send(ev.build());
				Bundle params = new Bundle();
				params.putString("action", response.message());
				params.putString("label", siteId + "");
				firebaseAnalytics.logEvent("Error_Update_Access_Level", params);
				// A 403 on update finishes with result code 100, distinct from the 101 used when
				// loading.
				if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
					setResult(100);
					finish();
				} else {
					AndroidUiUtils.showUnknownError();
				}
			}
		}
	};

	/**
	 * Cancels any load still in flight, so only the newest request's callback updates the screen.
	 */
	private void loadAccessLevel() {
		if (accessLevelCall != null)
			accessLevelCall.cancel();

		accessLevelCall = HomeAutomationClient.getInstance().getApi2().getAccessLevel(siteId, "INSTALLER");
		CallUtils.enqueue(accessLevelCall, accessLevelCallback);
	}

	/**
	 * Passing null makes populateSpinner fall back to currentAccessLevel, which before any load
	 * means position 0 and NONE's description.
	 */
	private void showCurrentAccessLevel() {
		populateSpinner(null);
	}


	private void initViews(){
		setContentView(LayoutRes.configure_home_automation_access_level_activity);

		// Toolbar
		toolbar = findViewById(ViewIds.toolbar);

		// Spinner
		accessSpinner = findViewById(ViewIds.installers_access_spinner);

		// texts
		accessText = findViewById(ViewIds.installers_access_text);
		accessText.setText(TranslationManager.getInstance().translate(TranslationManager.accessLevelText));
		accessDescription = findViewById(ViewIds.installers_access_description);
		// Placeholder text until a level is loaded or picked.
		accessDescription.setText(AccessLevel.NONE.printDetailedDescription());

		// Buttons
		cancelButton = findViewById(ViewIds.installers_access_cancel_button);
		applyButton = findViewById(ViewIds.installers_access_apply_button);

		permissionLayout = findViewById(ViewIds.access_permission_layout);
		permissionProgress = findViewById(ViewIds.access_permission_progress);

		// set toolbar
		toolbar.setTitleTextColor(ContextCompat.getColor(this, ColorResources.label_text_gray));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(TranslationManager.getInstance().translate(TranslationManager.accessLevelTitle));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// add listeners
		cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel").toUpperCase());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		applyButton.setText(TranslationManager.getInstance().translate("API_Apply").toUpperCase());
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyButton.setEnabled(false);
				// Enum values compare by identity, so choosing the level already in force closes
				// the screen as cancelled without a request.
				if (selectedAccessLevel != null && selectedAccessLevel != currentAccessLevel) {
					if (updateCall != null)
						updateCall.cancel();
					updateCall = HomeAutomationClient.getInstance().getApi2().updateAccessLevel(siteId, new AccessLevelRequest(selectedAccessLevel.toString()));
					CallUtils.enqueue(updateCall, updateCallback);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}

			}
		});
	}

	/** Init Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init tracking
		tracker = AnalyticsTracker.getInstance().getTracker();
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		initViews();

		// A fresh start takes the site id from the intent and shows the progress bar until the
		// first load answers.
		if (savedInstanceState == null) {
			siteId = getIntent().getLongExtra("ARG_SITE_ID", 0);
			permissionProgress.setVisibility(View.VISIBLE);
			permissionLayout.setVisibility(View.GONE);
			showCurrentAccessLevel();
			loadAccessLevel();
		} else if (savedInstanceState.containsKey("ARG_ACCESS_LEVEL")) {
			// Restoring defaults the site id to -1 here, unlike the intent path's 0.
			siteId = savedInstanceState.getLong("ARG_SITE_ID", -1);
			currentAccessLevel = (AccessLevel) savedInstanceState.getSerializable("ARG_ACCESS_LEVEL");
			selectedAccessLevel = (AccessLevel) savedInstanceState.getSerializable("ARG_ACCESS_LEVEL_SELECTED");
			// A level loaded before recreation is shown at once; otherwise the load is repeated.
			if (currentAccessLevel != null) {
				permissionProgress.setVisibility(View.GONE);
				permissionLayout.setVisibility(View.VISIBLE);
			} else {
				permissionProgress.setVisibility(View.VISIBLE);
				permissionLayout.setVisibility(View.GONE);
				loadAccessLevel();
			}
			// Reapplies the user's unsaved spinner choice, or the loaded level if there was none.
			populateSpinner(selectedAccessLevel);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// app icon in action bar clicked; goto parent activity.
		if (id == android.R.id.home) {
			// Up navigation reports RESULT_OK but attaches no access level, unlike a successful
			// Apply.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("ARG_SITE_ID", siteId);
		outState.putSerializable("ARG_ACCESS_LEVEL", currentAccessLevel);
		outState.putSerializable("ARG_ACCESS_LEVEL_SELECTED", selectedAccessLevel);
	}

	@Override
	public void onStart() {
		super.onStart();
		ConnectivityMonitor.getInstance().addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ConnectivityMonitor.getInstance().removeListener(this);
	}

	@Override
	public void onConnected() {
		// Once a load has succeeded, reconnecting does nothing.
		if (currentAccessLevel == null)
			loadAccessLevel();
	}

	/**
	 * Rebuilds the spinner each time it is called. Spinner position and enum ordinal are used
	 * interchangeably in both directions, so the list must follow AccessLevel's declaration order.
	 * For example, VIEW sits at position 1, and that works only if VIEW.ordinal() is 1.
	 */
	private void populateSpinner(AccessLevel accessLevel) {
		if(accessLevel==null){
			accessLevel= currentAccessLevel;
		}
		ArrayList<String> accessLevels = new ArrayList<>();
		accessLevels.add(AccessLevel.NONE.toPrettyString());
		accessLevels.add(AccessLevel.VIEW.toPrettyString());
		accessLevels.add(AccessLevel.CONTROL.toPrettyString());

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutRes.home_automation_installers_access_spinner_layout, accessLevels);
		adapter.setDropDownViewResource(LayoutRes.home_automation_installers_access_spinner_drop_down_item);
		if (accessSpinner != null) {
			accessSpinner.setAdapter(adapter);
			accessSpinner.setSelection(accessLevel != null ? accessLevel.ordinal() : 0);
			if (accessLevel != null) {
				accessDescription.setText(accessLevel.printDetailedDescription());
			} else {
				accessDescription.setText(AccessLevel.NONE.printDetailedDescription());
			}
			accessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
					// Reads the position back as an ordinal; position 2 becomes
					// AccessLevel.values()[2], the CONTROL entry.
					selectedAccessLevel = AccessLevel.values()[accessSpinner.getSelectedItemPosition()];
					accessDescription.setText(selectedAccessLevel.printDetailedDescription());
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
		}
	}
}

/*
 * Lists the locales held by TranslationManager in a LocaleAdapter that starts on a chosen code,
 * taken from the launching intent or else from SettingsPrefs. While the activity is started it
 * stays registered with ConnectivityMonitor. If the list is empty at start, or when connectivity
 * returns, it shows the progress bar and asks UserSessionManager for locales, passing itself as
 * the Callback2. onComplete then rereads the list and replaces the adapter, and onBackPressed
 * reads the pick from whichever adapter is current.
 */
package com.evnelio.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.LocaleInfoResponse;
import com.evnelio.common.ui.period.LocaleAdapter;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;
import com.evnelio.common.utils.Callback2;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.chart.TranslationManager;
import app.chart.SettingsPrefs;
import app.chart.UserSessionManager;

import java.util.List;

/**
 * Locale picker screen. On back it returns the picked code under "key_chosen_locale" with
 * RESULT_OK, or RESULT_CANCELED when the pick equals the locale it opened with.
 */
public class LocaleListActivity extends AppCompatActivity implements ConnectivityListener, Callback2 {

	/**
	 * Visible while locales are being fetched; hidden once onComplete runs, or when no request is
	 * made.
	 */
	private ProgressBar progressBar;
	private List<LocaleInfoResponse> localeList;
	private LocaleAdapter adapter;
	private ListView localeListView;
	/**
	 * Code selected when the screen opened; onBackPressed compares the adapter's pick against it
	 * to choose the result.
	 */
	private String chosenLocale;

	/**
	 * Refreshes the user first, then passes this activity to ensureLocales; onComplete is where
	 * the loaded list is picked up.
	 */
	private void requestLocales() {
		UserSessionManager.getInstance().refreshUser();
		UserSessionManager.getInstance().ensureLocales(this);
	}

	private void updateLoadingState() {
		// A non-empty list needs nothing here; only an empty list leads to either the spinner or a
		// request.
		if (isLocaleListEmpty()) {
			// When notifyNoInternetDefault returns true, the spinner is hidden and no request is
			// sent; a later retry comes from onConnected.
			if (AndroidUiUtils.notifyNoInternetDefault()) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				requestLocales();
			}
		}
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		TextView actionBarTitle = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText("Locale");
	}

	private boolean isLocaleListEmpty() {
		return localeList == null || localeList.size() == 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConnected() {
		// localeListView is assigned in onCreate, so a connectivity event that arrives before the
		// view exists is ignored.
		if (localeListView != null) {
			if (isLocaleListEmpty()) {
				progressBar.setVisibility(View.VISIBLE);
				requestLocales();
			}
		}
	}

	@Override
	public void onComplete() {
		localeList = TranslationManager.getInstance().getLocaleInfos();
		progressBar.setVisibility(View.GONE);
		TranslationManager.getInstance().ensureLoaded(getApplicationContext());
		// The replacement adapter is built with chosenLocale as its starting code, the same as in
		// onCreate.
		adapter = new LocaleAdapter(LocaleListActivity.this, chosenLocale, localeList);
		localeListView = (ListView) findViewById(ViewIds.locale_list);
		localeListView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			String locale = adapter.getSelectedCode();
			// Unchanged when the pick is the locale the screen opened with (the caller's, else the
			// app's).
			if (chosenLocale.equals(locale)) {
				this.setResult(Activity.RESULT_CANCELED);
			} else {
				Intent result = new Intent();
				result.putExtra("key_chosen_locale", locale);
				this.setResult(Activity.RESULT_OK, result);
			}
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_locale_list);
		setupToolbar();
		progressBar = (ProgressBar) findViewById(ViewIds.locale_list_progress_bar);
		TranslationManager.getInstance().ensureLoaded(getApplicationContext());
		// The list may still be null or empty here; updateLoadingState in onStart covers that
		// case.
		localeList = TranslationManager.getInstance().getLocaleInfos();
		chosenLocale = getIntent().getStringExtra("key_chosen_locale");
		if (chosenLocale == null) {
			chosenLocale = SettingsPrefs.getInstance().getLocalePreference(LocaleListActivity.this);
		}
		adapter = new LocaleAdapter(LocaleListActivity.this, chosenLocale, localeList);
		localeListView = (ListView) findViewById(ViewIds.locale_list);
		localeListView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so connectivity callbacks reach the activity only
		// while it is started.
		ConnectivityMonitor.getInstance().addListener(this);
		updateLoadingState();
	}

	@Override
	public void onStop() {
		super.onStop();
		ConnectivityMonitor.getInstance().removeListener(this);
	}

}

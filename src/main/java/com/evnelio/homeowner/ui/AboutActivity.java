/*
 * Shows the About screen with the app version, terms, privacy and rate links built from
 * TranslationManager text, and the two API base URLs when they differ from the one pair compared
 * in onCreate. A hidden path starts at the logo: handleLogoTap tracks quick taps in lastClickTime
 * and clickCount, and on the eighth tap opens a ChoiceDialog of test screens. The dialog returns
 * the chosen label through onListItemSelected, which maps each label to a connection-type or
 * connection-error screen, so the labels in both methods must stay identical. The options menu
 * adds a send-logs action, shown only while AppLogger is enabled.
 */
package com.evnelio.homeowner.ui;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.core.AppSession;
import app.resources.EnvironmentConfig;
import app.resources.HomeAutomationClient;

import dialogs.lib.core.fragment.list.ChoiceDialog;
import dialogs.lib.core.listener.ListItemListener;

import device.connection.Communication;

import java.io.File;

/**
 * Implements ListItemListener because the ChoiceDialog built in handleLogoTap is given this
 * activity and reports its selection back through onListItemSelected.
 */
public class AboutActivity extends AppCompatActivity implements ListItemListener {

	/**
	 * Time in milliseconds of the last counted tap; 0 means no series is running, and only then
	 * does the email check decide whether a new series may start.
	 */
	private long lastClickTime;
	/**
	 * The last countdown toast, kept so the next tap can cancel it instead of queuing another
	 * toast behind it.
	 */
	private Toast toast;
	/**
	 * Taps counted in the current series; it goes back to 0 after a slow tap or once the dialog
	 * opens.
	 */
	private int clickCount;

	// Counts quick taps on the logo; the eighth tap opens the test screen picker
	private void handleLogoTap() {
		String email = SettingsPrefs.getInstance().getEmail(this);
		// By operator precedence, the tap counts when it starts a series for a matching email or
		// comes less than 1000 ms after the previous counted tap. With lastClickTime at 0 the time
		// gap is huge, so a new series depends on the email alone. Taps at 0, 600 and 1400 ms all
		// count, but a tap 1000 ms or more after the previous one resets the state and is not
		// itself counted.
		if (!(email.endsWith("@company.example") && lastClickTime == 0 || System.currentTimeMillis() - lastClickTime < 1000)) {
			lastClickTime = 0;
			clickCount = 0;
			return;
		}

		clickCount++;
		lastClickTime = System.currentTimeMillis();

		// Taps five, six and seven show a countdown of 3, 2 and 1 more clicks.
		if (clickCount > 4 && clickCount < 8) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, (8 - clickCount) + " more clicks...", Toast.LENGTH_SHORT);
			toast.show();
		}

		// Resetting both fields first means the next tap needs the email check again to start a
		// new series.
		if (clickCount == 8) {
			clickCount = 0;
			lastClickTime = 0;
			// The dialog cannot be cancelled by touching outside it, so the user leaves it through
			// a listed item or the translated cancel text.
			ChoiceDialog dialog = new ChoiceDialog(this, getSupportFragmentManager());
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("Please Select your test screen");
			dialog.setCancelText(TranslationManager.getInstance().translate("API_Cancel"));
			// Each label must match a case in onListItemSelected exactly, because selections are
			// matched by text and an unmatched label does nothing.
			dialog.setItems(new String[]{"Wifi connected", "Wifi not connected", "Wifi gateway connected", "Wifi gateway not connected",
				"Cellular connected", "Cellular not connected", "Zigbee connected", "Zigbee not connected", "Lan connected", "Lan not connected",
				"RS485 connected", "RS485 not connected",
				"general error", "not supported no portia", "not supported old portia", "not supported view only"});
			dialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(TranslationManager.getInstance().translate("API_About"));

		// If the package lookup fails, the stack trace is printed and the version view keeps
		// whatever text the layout gives it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version_name)).setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The Environment2 constant checked here gets blue link text, and the extra about_more
		// view gets its own link. The other branch renders the translated terms and privacy HTML
		// unchanged and leaves about_more untouched.
		if(EnvironmentConfig.defaultEnvironment.equals(EnvironmentConfig.Environment2.viebrockhaus)) {
			((TextView) findViewById(R.id.about_terms)).setText(Html.fromHtml("<font color='#0050E3'>" + TranslationManager.getInstance().translate("API_About_Terms_Link") + "</font>"));
			((TextView)findViewById(R.id.about_terms)).setMovementMethod(LinkMovementMethod.getInstance());

			((TextView)findViewById(R.id.about_privacy)).setText(Html.fromHtml("<font color='#0050E3'>" + TranslationManager.getInstance().translate("API_About_Privacy_Link") + "</font>"));
			((TextView)findViewById(R.id.about_privacy)).setMovementMethod(LinkMovementMethod.getInstance());

			// LinkMovementMethod is what makes the anchor in this HTML open when tapped; without
			// it the text only looks like a link.
			TextView more = findViewById(R.id.about_more);
			more.setText(Html.fromHtml("<font color='#0050E3'> <a href=\"https://www.partner.example/homemanagement-app.html\" >" + TranslationManager.getInstance().translate("API_About_Viebrockhaus")+ "</a> </font>"));
			((TextView)findViewById(R.id.about_more)).setMovementMethod(LinkMovementMethod.getInstance());
		}
		else {
			((TextView) findViewById(R.id.about_terms)).setText(Html.fromHtml(TranslationManager.getInstance().translate("API_About_Terms_Link")));
			((TextView)findViewById(R.id.about_terms)).setMovementMethod(LinkMovementMethod.getInstance());

			((TextView)findViewById(R.id.about_privacy)).setText(Html.fromHtml(TranslationManager.getInstance().translate("API_About_Privacy_Link")));
			((TextView)findViewById(R.id.about_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
		}
		((TextView) findViewById(R.id.about_terms)).setHighlightColor(Color.TRANSPARENT);
		((TextView)findViewById(R.id.about_privacy)).setHighlightColor(Color.TRANSPARENT);

		((TextView)findViewById(R.id.about_rate_app)).setText(Html.fromHtml(TranslationManager.getInstance().format("API_Rate_Us",
			AppSession.getInstance().getContext().getPackageName())));
		((TextView) findViewById(R.id.about_rate_app)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.about_rate_app)).setHighlightColor(Color.TRANSPARENT);


		// Both URLs are read at screen creation, so the label shows the endpoints in use at that
		// moment.
		String envUrl = ApiServices.getInstance().baseUrl;
		// The home-automation client sets its URL when its API is built.
		HomeAutomationClient.getInstance().getApi2();
		String haEnvUrl = HomeAutomationClient.getInstance().baseUrl;
		// The comparison ignores case. The label is hidden when both URLs match this pair or when
		// the Environment2 constant above is the default. Otherwise it shows the two URLs on
		// separate lines.
		if ((envUrl.equalsIgnoreCase("https://api.vendor.example/apigw/api/") &&
			haEnvUrl.equalsIgnoreCase("https://ha.monitoring.vendor.example/api/homeautomation/")) ||
			EnvironmentConfig.defaultEnvironment.equals(EnvironmentConfig.Environment2.viebrockhaus)) {
			((TextView) findViewById(R.id.about_env)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.about_env)).setText(envUrl + "\n" + haEnvUrl);
			((TextView) findViewById(R.id.about_env)).setVisibility(View.VISIBLE);
		}

		/*logo taps open the hidden test screen picker*/
		findViewById(R.id.im_about_logo).setOnClickListener(view -> AboutActivity.this.handleLogoTap());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_about, menu);
		// The null check keeps the menu working if menu_about has no send-logs item, and the item
		// is shown only while logging is enabled.
		MenuItem item = menu.findItem(R.id.menu_send_logs);
		if (item != null) {
			item.setTitle(TranslationManager.getInstance().translate("API_Send_Logs"));
			item.setVisible(AppLogger.isEnabled());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow, enabled in onCreate, is handled as a back press.
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.menu_send_logs:
				// When the helper returns true, the item is consumed and the logs dialog is not
				// shown. The flag passed to it is false in demo mode.
				if (AndroidUiUtils.notifyIfNoInternet(!SettingsPrefs.getInstance().isInDemoMode())) {
					return true;
				}
				// The log folder path is built with File.separator, which gives a "/"-separated
				// path ending in a separator on Android.
				AppLogger.showSendLogsDialog(this, "mysolaredge-logs" + File.separator + "android" + File.separator, "com.evnelio.homeowner", "HomeMonitor Logs");
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Selection is matched by item text, and index and requestCode are ignored. Text with no matching
	 * case does nothing.
	 */
	@Override
	public void onListItemSelected(CharSequence text, int index, int requestCode) {
		// Each case starts a screen and returns at once. In the startFromValues calls, -1 stands
		// in each signal slot that a case leaves unset.
		switch (text.toString()) {
			case "Wifi connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.WIFI.getValue(), Communication.Wifi.WifiSignalLevel.EXCELLENT.getValue(), -1, true, false);
				break;
			case "Wifi not connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.WIFI.getValue(), Communication.Wifi.WifiSignalLevel.EXCELLENT.getValue(), -1, false, false);
				break;
			case "Wifi gateway connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.WIFI_GATEWAY.getValue(), Communication.Wifi.WifiSignalLevel.HIGH.getValue(), -1, true, true);
				break;
			case "Wifi gateway not connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.WIFI_GATEWAY.getValue(), Communication.Wifi.WifiSignalLevel.HIGH.getValue(), -1, false, false);
				break;
			case "Cellular connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.CELLULAR.getValue(), Communication.Wifi.WifiSignalLevel.EXCELLENT.getValue(), -1, true, false);
				break;
			case "Cellular not connected":
				// Unlike the connected case, this case leaves the Wi-Fi level at -1 and passes a
				// cellular strength in the next argument.
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.CELLULAR.getValue(), -1, Communication.Cellular.SignalStrength.LOW.getValue(), false, false);
				break;
			case "Zigbee connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.ZIGBEE_SLAVE.getValue(), -1, -1, true, false);
				break;
			case "Zigbee not connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.ZIGBEE_SLAVE.getValue(), -1, -1, false, false);
				break;
			case "Lan connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.LAN.getValue(), Communication.Wifi.WifiSignalLevel.EXCELLENT.getValue(), -1, true, true);
				break;
			case "Lan not connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.LAN.getValue(), -1, -1, false, true);
				break;
			case "RS485 connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.RS485_1_SLAVE.getValue(), -1, -1, true, false);
				break;
			case "RS485 not connected":
				InverterConnectionTypeActivity.startFromValues(this, Communication.ConnectionType.RS485_1_SLAVE.getValue(), -1, -1, false, false);
				break;

			// The last four labels open the error screen with a fixed key, an empty second
			// argument and true.
			case "general error":
				InverterConnectionErrorActivity.launch(this, "general_error", "", true);
			break;

			case "not supported no portia":
				InverterConnectionErrorActivity.launch(this, "not_supported_no_portia_linux", "", true);
			break;

			case "not supported old portia":
				InverterConnectionErrorActivity.launch(this, "not_supported_old_portia_linux", "", true);
			break;

			case "not supported view only":
				InverterConnectionErrorActivity.launch(this, "not_supported_view_only_communication", "", true);
			break;

		}
	}
}

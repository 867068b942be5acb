/*
 * Runs a login screen that checks the email and password fields, sends them to the auth API and,
 * on success, stores the user's details, role, metrics, locale and two account flags before
 * loading translations for that locale. A Google Play services credentials client is built in
 * onCreate. When it connects with the email field empty, it asks for a saved credential, fills the
 * form and submits it automatically; a successful login saves the entered credential back. A
 * hidden run of title taps opens an environment picker; each choice rewrites the API base URLs in
 * ApiServices, saves them and rebuilds Retrofit, and onCreate restores them before any request.
 * After a login succeeds, the activity listens on the EventBus for ToggleItem events, and these
 * decide whether it hands off registration or retries translation loading.
 */
package com.evnelio.common.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;
import com.evnelio.common.models.response.UserResponse;
import com.evnelio.common.ui.activities.LoginActivity;
import com.evnelio.common.utils.AndroidUiUtils;

import dialogs.lib.core.fragment.list.ChoiceDialog;
import dialogs.lib.core.listener.ListItemListener;
import app.core.AppSession;
import app.core.AppStrings;
import app.resources.LayoutRes;
import app.core.RegistrationState;
import app.resources.ViewIds;
import app.api.ApiServices;
import app.chart.CookieStore;
import app.chart.NetworkUtils;
import app.chart.SettingsPrefs;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.chart.UserSessionManager;
import app.model.ToggleItem;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for the environment picker, the credentials client's connection
 * events and the four clickable views wired in initViews.
 */
public class LoginActivityHO extends AppCompatActivity implements
		ListItemListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
	private EditText emailField;
	private TextInputLayout emailLayout;

	private TextInputLayout passwordLayout;
	private EditText passwordField;
	private Button loginButton;
	private Button signUpButton;
	private TextView forgotPasswordText;
	private TextView titleText;

	private TextView errorText;
	private ProgressBar progressBar;

	/**
	 * Read once in onCreate from the platform's short animation duration and used for every
	 * progress-bar and error-text fade.
	 */
	private int shortAnimTime;

	/**
	 * Holds the last message given to showError; a null or empty value there means the error area
	 * is cleared rather than shown.
	 */
	private String errorMessage;

	/**
	 * Kept so each countdown toast in handleTitleTap can cancel the one before it, instead of
	 * several counts queueing up on screen.
	 */
	private Toast toast;
	/**
	 * Counts consecutive qualifying title taps; it goes back to zero on a tap that does not
	 * qualify and after the eighth tap opens the picker.
	 */
	private int envClickCount = 0;
	/**
	 * Time in milliseconds of the last qualifying tap; zero means no tap run is in progress, so
	 * the first tap always counts whatever the clock says.
	 */
	private long lastEnvClickTime = 0;

	/**
	 * Session-wide context taken when the field is initialised; it is used for preference and
	 * network calls in place of the activity itself.
	 */
	private Context context = AppSession.getInstance().getContext();
	/**
	 * Built at the end of onCreate with auto-management, so it connects and disconnects with the
	 * activity lifecycle; handleLoginResponse and onConnected both assume it is non-null.
	 */
	private GoogleApiClient googleApiClient;
	private CredentialRequest credentialRequest;

	/**
	 * Counts disabled ToggleItem events outside demo mode; the first three retry translation
	 * loading and any later one only shows a toast.
	 */
	private int failureCount = 0;

	/**
	 * Must run after setContentView because every lookup depends on the inflated layout; it also
	 * pre-fills the email field, which changes what onConnected does later.
	 */
	private void initViews() {
		emailField = (EditText) findViewById(ViewIds.et_email);
		emailLayout = (TextInputLayout) findViewById(ViewIds.til_email);
		passwordLayout = (TextInputLayout) findViewById(ViewIds.til_password);
		passwordField = (EditText) findViewById(ViewIds.et_password);
		loginButton = (Button) findViewById(ViewIds.btn_login);
		signUpButton = (Button) findViewById(ViewIds.btn_sign_up);
		progressBar = (ProgressBar) findViewById(ViewIds.pb_loading);
		forgotPasswordText = (TextView) findViewById(ViewIds.tv_forget_password);
		titleText = (TextView) findViewById(ViewIds.tv_title);
		errorText = (TextView) findViewById(ViewIds.login_error);
		TextView rights = (TextView) findViewById(ViewIds.txt_all_right_reserved);
		TextView terms = (TextView) findViewById(ViewIds.txt_terms_and_conditions);
		TextView privacy = (TextView) findViewById(ViewIds.txt_privacy_policy);

		// A non-empty email here makes onConnected delete the stored credential for that address
		// instead of requesting one.
		String email = SettingsPrefs.getInstance().getEmail(
				getApplicationContext());

		emailField.setText(email);

		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Errors are cleared only once the field holds text, so deleting everything leaves
				// any existing error in place.
				if (s.length() > 0) {
					emailLayout.setError(null);
				}
			}
		});

		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the email watcher: the password error goes away only when at least
				// one character is present.
				if (s.length() > 0) {
					passwordLayout.setError(null);
				}
			}
		});

		// Every editor action on the password field submits, whatever its action id, and returning
		// true consumes the action.
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int editorAction, KeyEvent keyEvent) {
				attemptLogin();
				return true;
			}
		});

		// All four views share onClick, which tells them apart by view id.
		loginButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);

		Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// The rights line is built from a translated pattern filled with a fixed argument.
		rights.setText(TranslationManager.getInstance().format(
				"API_Evnelio_Base_rights__MAX_60", "2020"));
		// The translated link text is wrapped in a grey font tag and parsed as HTML; the
		// LinkMovementMethod set below makes the embedded links tappable.
		terms.setText(AndroidUiUtils.parseHtml("<font color='#808080'>"
				+ TranslationManager.getInstance().translate(
				"API_MyEvneLio_Terms_Link__MAX_40") + "</font>"));
		privacy.setText(AndroidUiUtils.parseHtml("<font color='#808080'>"
				+ TranslationManager.getInstance().translate(
				"API_MyEvneLio_Privacy_Link__MAX_40") + "</font>"));
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		privacy.setMovementMethod(LinkMovementMethod.getInstance());
		emailLayout.setHint(TranslationManager.getInstance().translate(
				"API_Login_Email__MAX_40"));
		passwordLayout.setHint(TranslationManager.getInstance().translate(
				"API_Login_Password"));
		forgotPasswordText.setText(TranslationManager.getInstance().translate(
				"API_Login_Forgot_Password"));
		loginButton.setText(TranslationManager.getInstance().translate(
				"API_Login_Login"));
		signUpButton.setText(TranslationManager.getInstance().translate(
				"API_SignUp__MAX_20"));
	}

	/**
	 * Reads the flag written by setFromWelcomeScreen; it is false when nothing has been stored
	 * yet. It uses the session context, so it works without an activity instance.
	 */
	public static boolean isFromWelcomeScreen() {
		SharedPreferences sharedPref = AppSession.getInstance().getContext().getSharedPreferences("ev_welcome_screen", Context.MODE_PRIVATE);

		return sharedPref.getBoolean("is_from_welcome_screen", false);
	}

	/**
	 * Counterpart of saveAccountFlags: limitedAccount is restored into the verified flag and
	 * pendingApprovalAccount into the remember-me flag, and both default to false.
	 */
	private void restoreAccountFlags() {
		SharedPreferences sharedPref = getSharedPreferences(
				"AccountLimitation", Context.MODE_PRIVATE);

		RegistrationState.getInstance().setVerified(
				sharedPref.getBoolean("limitedAccount", false));

		RegistrationState.getInstance().setRememberMe(
				sharedPref.getBoolean("pendingApprovalAccount", false));
	}

	/**
	 * Validates both fields, then sends the login request asynchronously; the result comes back
	 * through handleLoginResponse or through the failure branch of the callback.
	 */
	private void attemptLogin() {
		emailLayout.setError(null);
		passwordLayout.setError(null);
		// Cookie saving is switched on and stored cookies are cleared on every attempt, including
		// one that fails validation below.
		CookieStore.getInstance().setSaveEnabled(true);
		CookieStore.getInstance().clearCookies(
				AppSession.getInstance().getContext());

		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		boolean valid = true;

		// Both fields are checked separately, so both errors can show at once; a non-empty field
		// turns the demo preference off even when the other field stops the login.
		if (email.length() == 0) {
			emailLayout.setError(TranslationManager.getInstance().translate(
					"API_Login_Email_Empty__MAX_60"));
			valid = false;
		} else {
			SettingsPrefs.getInstance().setDemoPreference(context, false);
		}

		if (password.length() == 0) {
			passwordLayout.setError(TranslationManager.getInstance().translate(
					"API_Login_Password_Empty"));
			valid = false;
		} else {
			SettingsPrefs.getInstance().setDemoPreference(context, false);
		}

		if (valid) {
			// The keyboard is hidden only after validation passes, so the user can keep typing to
			// fix an empty field.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
			// The launch flag read from the intent in onCreate is stored each time a valid attempt
			// starts.
			setFromWelcomeScreen(fromWelcomeScreen);
			// When offline, only a toast is shown; showLoading never runs, so the buttons stay
			// clickable.
			if (NetworkUtils.getInstance().isNetworkAvailable(context)) {
				showLoading();
				ApiServices.getInstance().getAuthApi()
						.login(email, password)
						.enqueue(new Callback<UserResponse>() {
							@Override
							public void onFailure(Call<UserResponse> call,
												   Throwable throwable) {

								throwable.fillInStackTrace();

								Log.e("Login", "mLoginCallback - onFailure: "
										+ throwable.getMessage());

								// If either helper says it handled the error, which it may have
								// reported itself, only the loading state is undone here; any
								// other failure shows the generic auth-failed message, which also
								// re-enables the buttons once its fade ends.
								if (AndroidUiUtils.notifyIfNoInternet(false)
										|| AndroidUiUtils
										.handleHostResolveError(throwable
												.getMessage(), false)) {
									progressBar.setVisibility(View.GONE);
									loginButton.setClickable(true);
									signUpButton.setClickable(true);
								} else {
									showError(TranslationManager.getInstance()
											.translate(
													"API_MyEvneLio_Login_Auth_Failed__MAX_100"));
								}
							}

							@Override
							public void onResponse(Call<UserResponse> call,
												   Response<UserResponse> response) {
								// The typed password goes along so a successful login can save it
								// as a credential.
								handleLoginResponse(response, password);
							}
						});
			} else {
				Toast.makeText(this, AppStrings.lbl_err_no_connection,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fades the progress bar in from zero alpha and blocks both buttons against a second submit
	 * until showError or the failure branch re-enables them; any visible error text is faded out.
	 */
	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setAlpha(0f);

		progressBar.animate().alpha(1).setDuration(shortAnimTime)
				.setListener(null).start();
		loginButton.setClickable(false);
		signUpButton.setClickable(false);

		if (errorText.getVisibility() == View.VISIBLE) {
			errorText.animate().alpha(0).setDuration(shortAnimTime)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animator) {

						}
					});
		}
	}

	/**
	 * A successful HTTP response still counts as a failure when the body is missing or has no
	 * locale; otherwise the user is checked against the session account and their settings are
	 * stored.
	 */
	private void handleLoginResponse(Response<UserResponse> response,
									 final String password) {
		if (response.isSuccessful()) {
			final UserResponse user = response.body();

			if (user == null || TextUtils.isEmpty(user.locale)) {
				showError(TranslationManager.getInstance().translate(
						"API_MyEvneLio_Login_Auth_Failed__MAX_100"));
				return;
			}

			if (user != null) {
				if (!TextUtils.isEmpty(user.locale)) {

					// Registration happens before translations are requested, so the ToggleItem
					// event handled in onEvent can arrive; the check keeps a repeated login from
					// registering twice.
					if (!EventBus.getDefault().isRegistered(this))
						EventBus.getDefault().register(this);

					SharedPreferences appPrefs = getSharedPreferences(
							"sp_user_details", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = appPrefs.edit();
					// commit writes synchronously, so the first name is stored before the steps
					// that follow.
					editor.putString("user_name", user.firstName).commit();

					// The user's service list must contain the session account id; otherwise a
					// toast is shown, the listener is told the user is logged out and the activity
					// finishes without storing anything else.
					if (!user.services.contains(AppSession.getInstance()
							.getAccountId())) {
						ToastHelper.getInstance().showToast(
								"User not allowed to use "
										+ AppSession.getInstance()
										.getUserToken(), Toast.LENGTH_LONG);

						RegistrationState.getInstance().getListener()
								.setLoggedIn(false);

						finish();

						return;
					}

					SettingsPrefs.getInstance().setCrashReportUser(context, user.email,user.firstName + " " + user.lastName);

					// With no account the role is "Owner"; with an account whose id is 32 it is
					// the first string, and any other id gives "Installer", for example account id
					// 7 gives "Installer".
					SettingsPrefs.getInstance().setRole(
							context,
							(user.account != null) ? (user.account
									.getAccountId() == 32 ? "Examplesun":"Installer")
									: "Owner");
					SettingsPrefs.getInstance().setMetrics(context,
							user.metrics);
					// This locale is also what the not-connected branch below reads back through
					// getLocalePreference.
					SettingsPrefs.getInstance().setLocale(context, user.locale);

					// Both flags are reset first so values from an earlier login cannot carry
					// over; matching ignores case, so a role of "limitedaccount" sets only the
					// verified flag.
					RegistrationState.getInstance().setVerified(false);
					RegistrationState.getInstance().setRememberMe(false);

					if (user.accountRole != null) {
						if (user.accountRole.equalsIgnoreCase("LimitedAccount")) {
							RegistrationState.getInstance().setVerified(true);
						}

						if (user.accountRole.equalsIgnoreCase("PendingApprovalAccount")) {
							RegistrationState.getInstance().setRememberMe(true);
						}
					}

					// Stored so restoreAccountFlags brings the same values back in the next
					// onCreate.
					saveAccountFlags();

					// When connected, the credential is saved first and translations load with the
					// user's locale in each outcome except a resolution that starts successfully;
					// that path continues in onActivityResult with request code 5.
					if (googleApiClient.isConnected()) {
						Credential.Builder builder = new Credential.Builder(
								user.email);
						builder.setPassword(password);

						Credential credential = builder.build();
						Auth.CredentialsApi.save(
								googleApiClient, credential)
								.setResultCallback(new ResultCallback() {

									@Override
									public void onResult(Result result) {
										Status status = result.getStatus();
										if (status.isSuccess())
											UserSessionManager
													.getInstance()
													.loadTranslations(
															user.locale);
										else if (status
												.hasResolution())
											try {

												// Request code 5 must match the check in
												// onActivityResult, which then does the translation
												// load skipped here.
												status
														.startResolutionForResult(LoginActivityHO.this, 5);
											} catch (IntentSender.SendIntentException e) {

												UserSessionManager
														.getInstance()
														.loadTranslations(
																user.locale);
											}
										else
											UserSessionManager
													.getInstance()
													.loadTranslations(
															user.locale);
									}
								});
					} else {
						UserSessionManager.getInstance().loadTranslations(
								SettingsPrefs.getInstance().getLocalePreference(
										context));
					}
				}

			}
		} else {
			// Reached for any non-successful HTTP status; it uses the same generic message as a
			// missing body or locale.
			Log.e("Login", "mLoginCallback - onResponse");
			showError(TranslationManager.getInstance().translate(
					"API_MyEvneLio_Login_Auth_Failed__MAX_100"));
		}
	}

	/**
	 * With a non-empty message, the buttons come back only when the progress fade-out ends, while
	 * the error fades in from zero alpha; an empty or null message hides the error and progress
	 * and re-enables the buttons at once.
	 */
	private void showError(String message) {
		errorMessage = message;

		if (!TextUtils.isEmpty(errorMessage)) {
			errorText.setText(errorMessage);
			progressBar.animate().alpha(0).setDuration(shortAnimTime)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animator) {
							progressBar.setVisibility(View.GONE);
							loginButton.setClickable(true);
							signUpButton.setClickable(true);
						}
					});

			errorText.setVisibility(View.VISIBLE);
			errorText.setAlpha(0f);

			errorText.animate().alpha(1).setDuration(shortAnimTime)
					.start();
		} else {
			errorText.setText("");
			errorText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			loginButton.setClickable(true);
			signUpButton.setClickable(true);
		}
	}

	// Eight quick taps on the title with a company e-mail open the environment picker.
	private void handleTitleTap() {

		// A tap counts only when the email ends with a fixed domain suffix and either no run is in
		// progress or the last counted tap was under 1000 ms earlier; any other tap resets the run
		// and is not counted itself, so the next tap starts again at one.
		if (emailField.getText().toString().endsWith("@examplesun.example")
				&& (lastEnvClickTime == 0 || System.currentTimeMillis()
				- lastEnvClickTime < 1000)) {

			envClickCount++;
			lastEnvClickTime = System.currentTimeMillis();

			// Counts five to seven show the taps left, for example count 5 shows "3 more
			// clicks..." and count 7 shows "1 more clicks...".
			if (envClickCount > 4 && envClickCount < 8) {
				if (toast != null)
					toast.cancel();

				toast = Toast.makeText(this, (8 - envClickCount)
								+ " more clicks...",
						Toast.LENGTH_SHORT);
				toast.show();
			}

			// Both counters are reset before the dialog opens, so closing the picker starts a
			// fresh run.
			if (envClickCount == 8) {
				envClickCount = 0;
				lastEnvClickTime = 0;

				// The activity is passed to the dialog, and its onListItemSelected handles the
				// chosen label.
				ChoiceDialog chooseEnv = new ChoiceDialog(this,
						getSupportFragmentManager());
				chooseEnv.setCancelable(false);
				chooseEnv.setSearchable(false);
				chooseEnv.setTitle("Please Select your Running Env.");
				chooseEnv.setNegativeText(TranslationManager.getInstance()
						.translate("API_Cancel"));

				// Each label must equal a case string in onListItemSelected exactly; a label with
				// no matching case would only save the current URLs again.
				chooseEnv.setItems(new String[] { "Production", "Monitoringprod",
						"Esh", "Esh beta", "Beta", "R&D", "Home Automation QA", "Home Automation DEV1",
						"Home Automation DEV2", "Home Automation STAGING", "Test", "NT", "R&D01", "R&D02", "Custom", "Custom HA", "Custom HA Prod" });

				chooseEnv.show();
			}
		} else {
			lastEnvClickTime = 0;
			envClickCount = 0;
		}

	}

	/**
	 * commit writes synchronously, so the flags are on disk before translation loading starts in
	 * handleLoginResponse.
	 */
	private void saveAccountFlags() {
		SharedPreferences sharedPref = getSharedPreferences(
				"AccountLimitation", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean("limitedAccount", RegistrationState.getInstance()
				.getVerified());

		editor.putBoolean("pendingApprovalAccount", RegistrationState
				.getInstance().getRememberMe());

		editor.commit();
	}

	/**
	 * Request code 5 comes only from the credential-save resolution; translations load from the
	 * stored locale whatever the result code is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5) {

			UserSessionManager.getInstance().loadTranslations(
					SettingsPrefs.getInstance().getLocalePreference(
							getApplicationContext()));
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// The checks are separate ifs, but since each view has one id, at most one of them runs
		// per click.
		if (id == ViewIds.btn_login) {
			attemptLogin();
		}

		if (id == ViewIds.btn_sign_up) {
			startActivity(new Intent(this, SignUpVerificationActivity.class));
		}

		if (id == ViewIds.tv_forget_password) {

			if (!TextUtils
					.isEmpty("https://monitoring.examplesun.example/examplesun-web/p/login?sendMail=true")) {
				// Opens a fixed password-recovery page through AndroidUiUtils.
				AndroidUiUtils
						.openUrl(
								"https://monitoring.examplesun.example/examplesun-web/p/login?sendMail=true",
								this);
			}
		}

		if (id == ViewIds.tv_title) {
			handleTitleTap();
		}
	}

	/**
	 * Called when the auto-managed client connects. A filled email field, whether pre-filled from
	 * settings or typed, leads to deleting the stored credential for that id; an empty field leads
	 * to a request for a password credential.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (!TextUtils.isEmpty(emailField.getText())) {
			Credential credential = new Credential.Builder(emailField.getText().toString()).build();

			Auth.CredentialsApi.delete(googleApiClient, credential).setResultCallback(new ResultCallback() {
				@Override
				public void onResult(Result result) {
					// The deletion result is read but not acted on, so the screen looks the same
					// whether or not it worked.
					result.getStatus().isSuccess();
				}
			});
		} else {
			CredentialRequest.Builder builder = new CredentialRequest.Builder();
			builder.setPasswordLoginSupported(true);
			this.credentialRequest = builder.build();

			Auth.CredentialsApi.request(googleApiClient, this.credentialRequest).setResultCallback(new ResultCallback<CredentialRequestResult>() {
				@Override
				public void onResult(CredentialRequestResult credentialResult) {
					Status status = credentialResult.getStatus();

					// On success the returned credential fills the form and is submitted; any
					// other status goes to handleCredentialStatus, which does nothing, leaving the
					// form for manual entry.
					if (status.isSuccess())
						fillCredentials(credentialResult.getCredential());
					else
						handleCredentialStatus(credentialResult
								.getStatus());
				}
			});
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	private void handleCredentialStatus(Status status) {
	}

	/**
	 * Setting the text fires the field watchers, which clear any field errors, and the login is
	 * submitted at once without a button tap.
	 */
	private void fillCredentials(Credential credential) {
		this.emailField.setText(credential.getId());
		this.passwordField.setText(credential.getPassword());

		attemptLogin();
	}

	/**
	 * Preset choices either set both the API and home-automation URLs or set only the API URL,
	 * leaving the home-automation URL as it was; the three Custom choices open dialogs that save
	 * on their own confirm.
	 */
	@Override
	public void onListItemSelected(CharSequence env, int which, int requestCode) {
		switch (env.toString()) {
			case "Production":
				ApiServices.getInstance().setCredentials("https://api.examplesun.example/examplesun-apigw/api/", "https://ha.monitoring.examplesun.example/api/homeautomation/");
				break;
			case "Esh":
				ApiServices.getInstance().setCredentials("https://esh.examplesun.example/examplesun-apigw/api/", "https://ha.monitoring.examplesun.example/api/homeautomation/");
				break;
			case "Esh beta":
				ApiServices.getInstance().setBaseUrl("https://esh-monitoringbeta.examplesun.example/examplesun-apigw/api/");
				break;
			case "Beta":
				ApiServices.getInstance().setCredentials("https://monitoringbeta.examplesun.example/examplesun-apigw/api/", "https://ha.monitoringbeta.examplesun.example/api/homeautomation/");
				break;
			case "Monitoringprod":
				ApiServices.getInstance().setBaseUrl("https://monitoringprod.examplesun.example/examplesun-apigw/api/");
				break;
			case "R&D":
				ApiServices.getInstance().setBaseUrl("https://rnd.examplesun.example/examplesun-apigw/api/");
				break;
			case "Test":
				ApiServices.getInstance().setBaseUrl("http://autotest03-fe.examplesun.example:8080/examplesun-apigw/api/");
				break;
			case "Home Automation QA":
				ApiServices.getInstance().setCredentials("http://203.0.113.59:8080/examplesun-apigw/api/", "http://203.0.113.100:8083/api/homeautomation/");
				break;
			case "Home Automation DEV1":
				ApiServices.getInstance().setCredentials("http://203.0.113.59:8080/examplesun-apigw/api/", "http://203.0.113.110:8083/api/homeautomation/");
				break;
			case "Home Automation DEV2":
				ApiServices.getInstance().setCredentials("http://203.0.113.59:8080/examplesun-apigw/api/", "http://203.0.113.134:8083/api/homeautomation/");
				break;
			case "Home Automation STAGING":
				ApiServices.getInstance().setCredentials("https://api.examplesun.example/examplesun-apigw/api/", "https://ha-esh-stg.monitoring.examplesun.example/api/homeautomation/");
				break;
			case "NT":
				ApiServices.getInstance().setBaseUrl("https://nt1.examplesun.example/examplesun-apigw/api/");
				break;
			case "R&D01":
				ApiServices.getInstance().setBaseUrl("http://rnd01-fe.examplesun.example:8080/examplesun-apigw/api/");
				break;
			case "R&D02":
				ApiServices.getInstance().setBaseUrl("http://rnd02-fe.examplesun.example:8080/examplesun-apigw/api/");
				break;
			case "Custom":
				showCustomEnvDialog();
				break;
			case "Custom HA":
				showCustomHaEnvDialog();
				break;
			case "Custom HA Prod":
				showCustomHaProdDialog();
				break;

		}

		// Runs for every choice, including the Custom ones before their dialog is confirmed, so it
		// saves whatever URLs are current at that moment.
		saveEnvironment();
	}

	/**
	 * The dialog cannot be cancelled, so only its two buttons close it; the field is pre-filled
	 * with the last host saved under customEnvPrefKey.
	 */
	private void showCustomEnvDialog() {
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		String customUrl = sharedPref.getString(LoginActivity.customEnvPrefKey, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivityHO.this);
		final View dialogLayout = getLayoutInflater().inflate(LayoutRes.custom_environment, null);

		builder.setView(dialogLayout);

		final EditText editText = (EditText) dialogLayout.findViewById(ViewIds.dialog_input);
		if (customUrl != null) {
			editText.setText(customUrl);
		}
		final LinearLayout yesBtn = (LinearLayout) dialogLayout
				.findViewById(ViewIds.dialog_yes);
		final LinearLayout noBtn = (LinearLayout) dialogLayout
				.findViewById(ViewIds.dialog_no);

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = editText.getText().toString().trim();

				if (Patterns.DOMAIN_NAME.matcher(url).matches()) {
					url = String.format("http://%s:8080/examplesun-apigw/api/", url);
					ApiServices.getInstance().setBaseUrl(url);

					SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					String urlInput = editText.getText().toString().trim();
					// The raw host, not the built URL, is stored, so the next dialog pre-fills
					// exactly what was typed.
					editor.putString(LoginActivity.customEnvPrefKey, urlInput);
					editor.commit();
					saveEnvironment();
					dialog.dismiss();
					ToastHelper.getInstance().showToastIfActive(
							"Custom Environment updated to: "
									+ urlInput, Toast.LENGTH_LONG, false);
				} else {
					ToastHelper.getInstance().showToastIfActive(
							"Please insert a valid IP address", Toast.LENGTH_LONG, false);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Both hosts must pass the domain-name check; the monitor host is put on port 8080 and the
	 * home-automation host on port 8083, each with its own fixed path, before the refresh value is
	 * parsed.
	 */
	private void showCustomHaEnvDialog() {
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		String customEnvMonitorUrl = sharedPref.getString(LoginActivity.customMonitorPrefKey, null);
		String customEnvHaUrl = sharedPref.getString(LoginActivity.customHaPrefKey, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivityHO.this);
		final View dialogLayout = getLayoutInflater().inflate(LayoutRes.custom_ha_environment, null);

		builder.setView(dialogLayout);

		final EditText monitorEditText = (EditText) dialogLayout.findViewById(ViewIds.dialog_monitor_input);
		final EditText haEditText = (EditText) dialogLayout.findViewById(ViewIds.dialog_ha_input);
		final EditText editText = (EditText) dialogLayout.findViewById(ViewIds.dialog_ha_custom_refresh_duration);
		// The refresh duration starts at "200" every time the dialog opens; a stored value is not
		// read back.
		editText.setText("200");
		if (customEnvMonitorUrl != null) {
			monitorEditText.setText(customEnvMonitorUrl);
		}
		if (customEnvHaUrl != null) {
			haEditText.setText(customEnvHaUrl);
		}
		final LinearLayout yesBtn = (LinearLayout) dialogLayout
				.findViewById(ViewIds.dialog_yes);
		final LinearLayout noBtn = (LinearLayout) dialogLayout
				.findViewById(ViewIds.dialog_no);

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String monitorUrl = monitorEditText.getText().toString().trim();
				String haUrl = haEditText.getText().toString().trim();
				int refreshInterval;

				if (Patterns.DOMAIN_NAME.matcher(monitorUrl).matches() && Patterns.DOMAIN_NAME.matcher(haUrl).matches()) {
					monitorUrl = String.format("http://%s:8080/examplesun-apigw/api/", monitorUrl);
					haUrl = String.format("http://%s:8083/api/homeautomation/", haUrl);
					try {
						// A non-numeric, empty or out-of-range entry shows a toast and returns
						// before anything is set or saved, leaving the dialog open.
						refreshInterval = Integer.valueOf(editText.getText().toString());
					} catch (NumberFormatException e) {
						ToastHelper.getInstance().showToastIfActive(
								"Please insert a valid refresh duration", Toast.LENGTH_LONG, false);
						return;
					}
					ApiServices.getInstance().setCredentials(monitorUrl, haUrl);

					SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(LoginActivity.customMonitorPrefKey, monitorEditText.getText().toString().trim());
					editor.putString(LoginActivity.customHaPrefKey, haEditText.getText().toString().trim());

					// The refresh duration goes to the app's default preferences, while the hosts
					// go to this activity's own preference file.
					SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(LoginActivityHO.this);
					SharedPreferences.Editor editor2 = sharedPref2.edit();
					editor2.putInt("custom_ha_refresh_duration", refreshInterval);

					editor.commit();
					editor2.commit();
					saveEnvironment();
					dialog.dismiss();
					ToastHelper.getInstance().showToastIfActive(
							"Custom Monitor Environment updated to: "
									+ monitorEditText.getText().toString().trim() + "\n"
									+ "Custom Home Automation Environment updated to: "
									+ haEditText.getText().toString().trim(), Toast.LENGTH_LONG, false);
				} else {
					ToastHelper.getInstance().showToastIfActive(
							"Please insert a valid IP address", Toast.LENGTH_LONG, false);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Like the custom home-automation dialog, except that the monitor field is fixed, disabled and
	 * never read; the API URL is the same production default that onCreate uses, and only the
	 * home-automation host is checked.
	 */
	private void showCustomHaProdDialog() {
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		String customEnvHaUrl = sharedPref.getString(LoginActivity.customHaPrefKey, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivityHO.this);
		final View dialogLayout = getLayoutInflater().inflate(LayoutRes.custom_ha_environment, null);

		builder.setView(dialogLayout);

		final EditText monitorEditText = (EditText) dialogLayout.findViewById(ViewIds.dialog_monitor_input);
		final EditText haEditText = (EditText) dialogLayout.findViewById(ViewIds.dialog_ha_input);
		final EditText editText = (EditText) dialogLayout.findViewById(ViewIds.dialog_ha_custom_refresh_duration);
		editText.setText("200");
		monitorEditText.setText("PROD");
		monitorEditText.setEnabled(false);
		// It shares customHaPrefKey with the Custom HA dialog, so a host saved in either dialog
		// pre-fills the other.
		if (customEnvHaUrl != null) {
			haEditText.setText(customEnvHaUrl);
		}
		final LinearLayout yesBtn = (LinearLayout) dialogLayout
				.findViewById(ViewIds.dialog_yes);
		final LinearLayout noBtn = (LinearLayout) dialogLayout
				.findViewById(ViewIds.dialog_no);

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String haUrl = haEditText.getText().toString().trim();
				int refreshInterval;

				if (Patterns.DOMAIN_NAME.matcher(haUrl).matches()) {
					haUrl = String.format("http://%s:8083/api/homeautomation/", haUrl);
					try {
						refreshInterval = Integer.valueOf(editText.getText().toString());
					} catch (NumberFormatException e) {
						ToastHelper.getInstance().showToastIfActive(
								"Please insert a valid refresh duration", Toast.LENGTH_LONG, false);
						return;
					}
					ApiServices.getInstance().setCredentials("https://api.examplesun.example/examplesun-apigw/api/", haUrl);

					SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(LoginActivity.customHaPrefKey, haEditText.getText().toString().trim());

					SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(LoginActivityHO.this);
					SharedPreferences.Editor editor2 = sharedPref2.edit();
					editor2.putInt("custom_ha_refresh_duration", refreshInterval);

					editor.commit();
					editor2.commit();
					saveEnvironment();
					dialog.dismiss();
					ToastHelper.getInstance().showToastIfActive(
							"Custom Home Automation Environment updated to: "
									+ haEditText.getText().toString().trim(), Toast.LENGTH_LONG, false);
				} else {
					ToastHelper.getInstance().showToastIfActive(
							"Please insert a valid IP address", Toast.LENGTH_LONG, false);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Stores the current URLs under the keys that onCreate reads back, then rebuilds Retrofit from
	 * the base URL so later calls use the new environment.
	 */
	private void saveEnvironment() {
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(LoginActivity.apiUrlPrefKey, ApiServices.getInstance().baseUrl);
		editor.putString(LoginActivity.haUrlPrefKey, ApiServices.getInstance().haBaseUrl);

		editor.commit();

		ApiServices.getInstance().initRetrofit(ApiServices.getInstance().baseUrl);

		ApiServices.getInstance().loadBaseUrl();
	}

	/**
	 * The saved environment is applied before initViews and before the credentials client is
	 * built, so any request made from this screen, including an automatic credential login, goes
	 * to the restored URLs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_login_ho);

		Intent intent = getIntent();
		// The value read here replaces the field's default of false and is stored through
		// setFromWelcomeScreen on each valid login attempt.
		fromWelcomeScreen = intent.getBooleanExtra("is_from_ev_welcome_screen", false);

		Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

		String defaultApiUrl = "https://api.examplesun.example/examplesun-apigw/api/";
		String defaultHaUrl = "https://ha.monitoring.examplesun.example/api/homeautomation/";
		String apiUrl = sharedPref.getString(LoginActivity.apiUrlPrefKey, defaultApiUrl);
		String haUrl = sharedPref.getString(LoginActivity.haUrlPrefKey, defaultHaUrl);

		if (!apiUrl.endsWith("/api/")) {
			apiUrl += "/api/";
		}

		ApiServices.getInstance().setCredentials(apiUrl, haUrl);

		ApiServices.getInstance().loadBaseUrl();

		shortAnimTime = this.getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		initViews();
		restoreAccountFlags();

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);

		builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);

		// Auto-management ties connection to the activity lifecycle and sends failures to this
		// activity's onConnectionFailed.
		builder.enableAutoManage(this, this);

		builder.addApi(Auth.CREDENTIALS_API);

		this.googleApiClient = builder.build();
	}

	/**
	 * Called by the EventBus for ToggleItem events while the activity is registered, which happens
	 * only after a successful login response. The sticky event is removed so it is not delivered
	 * again on a later registration.
	 */
	public void onEvent(ToggleItem item) {

		EventBus.getDefault().removeStickyEvent(item);

		// An enabled item ends this screen's EventBus use and passes the activity to the
		// registration listener.
		if (item.isEnabled()) {
			if (EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().unregister(this);
			RegistrationState.getInstance().getListener().register(this);
		} else {
			// In demo mode, demo is switched off and a no-connection toast is shown; the event is
			// not added to failureCount.
			if (SettingsPrefs.getInstance().isInDemoMode()) {
				SettingsPrefs.getInstance().setInDemoMode(false);
				ToastHelper.getInstance()
						.showToastIfActive(
								getString(AppStrings.lbl_err_no_connection),
								Toast.LENGTH_LONG, false);

				return;
			}

			// For example, the first three disabled events each reload translations from the
			// stored locale, and the fourth and later only show the "error" toast.
			failureCount += 1;
			if (this.failureCount <= 3) {
				UserSessionManager.getInstance().loadTranslations(
						SettingsPrefs.getInstance().getLocalePreference(context));
			} else {
				ToastHelper.getInstance().showToast("error", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		// Unregistering here stops event delivery while the activity is stopped; registration
		// happens again only after the next successful login response.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onStop();

	}

	/**
	 * Filled from the launching intent in onCreate and stored through setFromWelcomeScreen on each
	 * valid login attempt.
	 */
	private boolean fromWelcomeScreen = false;
	/**
	 * Static and based on the session context, so it can be called without this activity; apply
	 * writes in the background, while the other preference writes in this class use commit.
	 */
	public static void setFromWelcomeScreen(boolean isFromWelcomeScreen) {

		Context context = AppSession.getInstance().getContext();

		SharedPreferences sharedPref = context.getSharedPreferences("ev_welcome_screen", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("is_from_welcome_screen", isFromWelcomeScreen);
		editor.apply();
	}
}

/*
 * Shows a full-screen error page for a failed inverter or Wi-Fi connection, picking the title,
 * image, body texts and action button from an error-type string in the launching intent.
 * launchDetailed builds that intent; onCreate reads the extras into fields and then renders
 * through setupToolbar, setupForErrorType and bindContent. The same extras decide where back and
 * the up arrow lead: the barcode instructions screen when SelreRoWebViewActivity launched the
 * page, the default back step when backOneStep is set, and otherwise the welcome or site detail
 * screen. On the way out, Wi-Fi is turned off and the network binding is released. A static
 * DashboardListener, set beforehand, is told that loading has ended when the bottom action view
 * calls render.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.views.BaseViewHolder;
import com.evnelio.common.views.BottomActionView;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.MenuDialogUtils;
import com.evnelio.homeowner.ui.charger_setup.SelreRoScanBarcodeInstructionsActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoWebViewActivity;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;

import app.chart.TranslationManager;

import pl.droidsonroids.gif.GifImageView;

public class InverterConnectionErrorActivity extends AppCompatActivity {

    private TextView title;
    private TextView body1;
    private TextView body2;
    private GifImageView errorImage;
    private BottomActionView bottomAction;
    private String errorType;
    private String siteName;
    /**
     * Static, so it is shared by every instance and stays set after an activity closes; it must be
     * set through setCallback before launch, or the bottom action does nothing.
     */
    private static DashboardListener callback;
    private boolean backToDashboard;
    private boolean backOneStep;
    /**
     * Set from the "is_from_evsa" extra, which launchDetailed fills in from the type of the
     * launching activity.
     */
    private boolean fromEvsa = false;

    public static void setCallback(DashboardListener callback) {
        InverterConnectionErrorActivity.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes this page as usual; the branches below only add cleanup
        // and navigation on top.
        super.onBackPressed();
        if (fromEvsa) {
            WifiTurnOffController.getInstance().turnOff(false);
            NetworkBinder.getInstance().releaseBinding();
            // CLEAR_TOP with SINGLE_TOP returns to an instructions screen already in the back
            // stack, reusing it and closing the screens above it.
            Intent intent = new Intent(this, SelreRoScanBarcodeInstructionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
            finish();
        } else if (!backOneStep) {
            WifiTurnOffController.getInstance().turnOff(false);
            NetworkBinder.getInstance().releaseBinding();
            // Without a site name and without the dashboard flag, the user goes to the welcome
            // screen; for example, a null siteName with isBackToDashboard false leads to
            // WelcomeActionActivity, while a siteName of "Home" leads to SiteDetailActivity.
            AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) && !backToDashboard ? WelcomeActionActivity.class : SiteDetailActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give null strings and false flags, which choose the welcome screen for
        // navigation and hide the toolbar title.
        if (getIntent() != null) {
            errorType = getIntent().getStringExtra("inverter_error_type");
            siteName = getIntent().getStringExtra("site_name");
            backToDashboard = getIntent().getBooleanExtra("isBackToDashboard", false);
            backOneStep = getIntent().getBooleanExtra("backOneStep", false);
            fromEvsa = getIntent().getBooleanExtra("is_from_evsa", false);
        }
        // The extras are read before the views are bound because setupToolbar and
        // setupForErrorType read siteName and errorType.
        setContentView(R.layout.activity_inverter_connection_error);
        title = (TextView) findViewById(R.id.tv_title);
        body1 = (TextView) findViewById(R.id.tv_body_1);
        body2 = (TextView) findViewById(R.id.tv_body_2);
        errorImage = (GifImageView) findViewById(R.id.im_error);
        bottomAction = (BottomActionView) findViewById(R.id.bottom_action_view);

        // The page closes itself from this action only when a listener is set; the listener is
        // first told that loading is over.
        bottomAction.setViewListener(new BaseViewHolder() {
            @Override
            public void render() {
                if (callback != null) {
                    callback.onLoadingChanged(false);
                    finish();
                }
            }
        });
        setupToolbar();
        setupForErrorType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuDialogUtils.inflateMenu(this, menu, R.menu.menu_mysolaredge_default);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow follows the same targets as back. Outside the EVSA path it turns Wi-Fi off
        // and releases the binding here, so when backOneStep is set the back path does not repeat
        // that.
        if (item.getItemId() == android.R.id.home) {
            if (fromEvsa) {
                onBackPressed();
            } else {
                WifiTurnOffController.getInstance().turnOff(false);
                NetworkBinder.getInstance().releaseBinding();
                if (backOneStep) {
                    onBackPressed();
                } else {
                    AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) && !backToDashboard ? WelcomeActionActivity.class : SiteDetailActivity.class);
                }
            }
        }
        // Runs for every item, including the up arrow, and passes whether a site name is present.
        MenuDialogUtils.handleMenuItem(this, item, !TextUtils.isEmpty(siteName), true);
        return super.onOptionsItemSelected(item);
    }


    private void setupForErrorType() {
        // Each known type picks its own title, image, bodies and button; a null second body or
        // button text hides that element in bindContent. For example, "wifi_not_found" shows the
        // Wi-Fi image with a single body and a "Try again" button, while
        // "not_supported_old_portia_linux" shows one body and no button.
        switch (errorType) {
            case "not_supported_view_only_status": {
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Actions_Screen_Inverter_Status_Title__MAX_30"),
                        R.drawable.inverter_sofware_update,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Body_First__MAX_200"),
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Body_Second__MAX_200"),
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Inverter_Details_Button__MAX_30")

                );
                break;
            }

            case "not_supported_view_only_communication": {
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Title__MAX_200"),
                        R.drawable.inverter_sofware_update,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Body_First__MAX_200"),
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Body_Second__MAX_200"),
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Supports_View_Only_Screen_Inverter_Details_Button__MAX_30")

                );
                break;
            }
            case "not_supported_old_portia_linux": {
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Screen_Title__MAX_70"),
                        R.drawable.gif_inverter_not_support,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Software_Update_Screen_Body__MAX_200"),
                        null,
                        null
                );
                break;
            }

            case "not_supported_no_portia_linux": {
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Feature_Not_Supported_Screen_Title__MAX_70"),
                        R.drawable.gif_inverter_not_support,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Feature_Not_Supported_Screen_Body_First__MAX_200"),
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Feature_Not_Supported_Screen_Body_Second__MAX_200"),
                        null
                );
                break;
            }

            case "wifi_not_found": {
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Wifi_Not_Found_Screen__Title__MAX_70"),
                        R.drawable.wi_fi_disconnected,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Wifi_Not_Found_Screen_Body__MAX_200"),
                        null,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Try_Again__MAX_20"));

                break;
            }

            case "wifi_signal_lost": {
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Wifi_Signal_Lost_Screen_Title__MAX_70"),
                        R.drawable.wi_fi_disconnected,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Wifi_Signal_Lost_Screen_Body__MAX_200"),
                        null,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Try_Again__MAX_20"));
                break;
            }

            case "wifi_not_connected": {
                bindContent(
                        TranslationManager.getInstance().translate("API_Wifi__Max_20"),
                        R.drawable.wi_fi_disconnected,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Not_Connected__Max_80"),
                        null,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Action__Max_30"));
                break;
            }

            // The only type whose body is rendered as HTML with a support link; see bindContent.
            case "general_error":{
                bindContent(
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_General_Error_Screen_Title__MAX_70"),
                        R.drawable.general_error,
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_General_Error_Screen_Subtitle__MAX_200"),
                        null,
                        null
                );
            }
            // An unknown type binds nothing, so the layout's own default texts and image stay.
            default:
                break;
        }
    }

    /**
     * Sets the title and image, then the bodies and the button, hiding any element whose text is
     * null or empty. The views are only ever hidden, never shown again, which is enough because
     * this runs once per onCreate.
     */
    private void bindContent(String titleString, int imgRes, String descriptionString, String body2String, String actionString) {
        title.setText(titleString);
        errorImage.setImageResource(imgRes);
        // For the general error, the body is parsed as HTML and LinkMovementMethod makes links in
        // it tappable. A tap on the text also opens the support link and logs a Firebase event
        // labelled with this screen.
        if (errorType.equals("general_error")) {
            body1.setText(Html.fromHtml(descriptionString));
            body1.setMovementMethod(LinkMovementMethod.getInstance());
            body1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUiUtils.openSupportLink((Context) InverterConnectionErrorActivity.this);
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(InverterConnectionErrorActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("label",
                            "Inverter Connection Error Screen");
                    firebaseAnalytics.logEvent("EvneLio_Support_Clicked", bundle);
                }
            });
        } else {
            body1.setText(descriptionString);
        }
        body2.setText(body2String);
        bottomAction.setPrimaryButtonText(actionString);

        if (TextUtils.isEmpty(body2String)) {
            body2.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(actionString)) {
            bottomAction.setIsVisible(false);
        }
    }

    /**
     * The toolbar title is switched off and a custom title view is used instead; when a site name
     * is present it replaces the logo.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(siteName);
        }
    }


    /**
     * Shortcut that keeps the default back targets: no dashboard return and no one-step back.
     */
    public static void launch(Activity activity, String errorType, String siteName, boolean finishActivity) {
        InverterConnectionErrorActivity.launchDetailed(activity, errorType, siteName, finishActivity, false, false);
    }

    /**
     * finishActivity says whether the caller closes itself once this page has started;
     * isBackToDashboard and backOneStep set where back leads from this page.
     */
    public static void launchDetailed(Activity activity, String errorType, String siteName, boolean finishActivity, boolean isBackToDashboard,boolean backOneStep) {
        Intent intent = new Intent(activity, InverterConnectionErrorActivity.class);
        intent.putExtra("inverter_error_type", errorType);
        intent.putExtra("isBackToDashboard", isBackToDashboard);
        intent.putExtra("site_name", siteName);
        intent.putExtra("backOneStep", backOneStep);
        // The EVSA back path is taken only when the caller is SelreRoWebViewActivity.
        intent.putExtra("is_from_evsa", activity instanceof SelreRoWebViewActivity);
        // The set-up screens hold launches back until they are started (a launch from onCreate
        // would be dropped if the caller finished at once), so they start it and finish together.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startScreen(intent, finishActivity);
            // Returns so that startScreen is the only way the page starts on this path, and it is
            // not started a second time below.
            return;
        }
        activity.startActivity(intent);
        // Finishing after startActivity leaves this error page in place of the caller in the back
        // stack.
        if (finishActivity) {
            activity.finish();
        }
    }
}

/*
 * Blocking screen asking the user to turn mobile data off. On creation it disconnects Wi-Fi in the
 * background and shows translated texts. Back is ignored. Continue calls a static callback set
 * beforehand with setContinueCallback, or just finishes when none is set.
 */
package com.evnelio.setapp_lib.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.LayoutRes;
import com.evnelio.setapp_lib.MobileDataActivityLauncher;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.wifi.WifiUtils;

public class ConnectivityIssueMobileDataActivity extends BaseActivity {

    private TextView informationView;
    private Button continueButton;
    private TextView titleView;
    private String screenTitle = "Connectivity Issue Mobile Data";
    /**
     * Static, so it outlives any one screen instance. It must be set before the screen opens and
     * stays until it is replaced.
     */
    public static MobileDataActivityLauncher.ConnectivityCallback continueCallback;

    public static void setContinueCallback(MobileDataActivityLauncher.ConnectivityCallback connectivityCallback)
    {
        continueCallback = connectivityCallback;
    }

    /**
     * A fixed title replaces the class name in logs, the monitor caller and analytics.
     */
    @Override
    protected String getScreenName() {
        return screenTitle;
    }

    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();
        // These views are assigned in onCreate, so updateViewTexts must run after them. onCreate
        // calls it last for that reason.
        continueButton.setText(TranslationManager.getInstance().translate("API_Activator_Continue"));
        titleView.setText(TranslationManager.getInstance().translate("API_Activator_Connectivity_Issue_Turn_Mobile_Data_Off_Title__MAX_90"));
        informationView.setText(TranslationManager.getInstance().translate("API_Activator_Connectivity_Issue_Turn_Mobile_Data_Off_Text__MAX_300"));
    }

    /**
     * Swallowing back leaves Continue as the only way out of this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_connectivity_issue_mobile_data);

        WifiUtils.disconnectInBackground();

        titleView = (TextView) findViewById(ViewIds.title);
        informationView = (TextView) findViewById(ViewIds.information1);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        continueButton = (Button) findViewById(ViewIds.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When a callback is set, the screen does not finish itself; the callback handles
                // what happens next.
                if(continueCallback != null)
                    continueCallback.onConnectivityResolved();
                else
                    finish();
            }
        });

        AnalyticsTracker.getInstance().getTracker().setScreenName(screenTitle);

        updateViewTexts();
    }

}

/*
 * Asks the user to reconnect to the inverter and try again, and keeps them on this screen
 * meanwhile. Back is ignored and the action bar's up arrow is hidden. The try-again button records
 * analytics, marks the web view ready and tells the inherited gateway listener that the gateway
 * has disconnected. The SSID from SetappCredentials appears in a third text view when it is
 * non-empty.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.evnelio.setapp_lib.SetappCredentials;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import com.evnelio.setapp_lib.WebViewManager;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

public class HomeGatewayReconnectToInverterActivity extends BaseHomeGatewayActivity {

    private TextView titleView;
    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    private Button tryAgainButton;

    public static void applyLocalizedText(TextView titleView, TextView text1View, TextView text2View, Button tryAgainButton) {
        titleView.setText(TranslationManager.getInstance().translate("API_Activator_Reconnect_To_Inverter_Title"));
        text1View.setText(TranslationManager.getInstance().translate("API_Activator_Reconnect_To_Inverter_Text1"));
        text2View.setText(TranslationManager.getInstance().translate("API_Activator_Reconnect_To_Inverter_Text2"));
        tryAgainButton.setText(TranslationManager.getInstance().translate("API_Activator_Failure_Try_Again"));
    }

    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        applyLocalizedText(this.titleView, this.text1View, this.text2View, this.tryAgainButton);
    }

    /**
     * The back key does nothing here, so the screen is left only through the try-again path.
     */
    @Override
    public void onBackPressed() {
        //suppress back button
    }

    @Override
    protected String getScreenName() {
        return "Gateway Reconnect To Inverter";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutRes.activity_reconnect_to_inverter);

        super.onCreate(savedInstanceState);

        // actionBar is inherited and may be null; hiding the up arrow removes the other way out of
        // the screen.
        if(this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(false);
        }
        this.tryAgainButton = (Button) findViewById(ViewIds.try_again_button);
        this.tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event goes to both analytics sinks; the second carries an empty bundle.
                AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder(
                        "ACTION",
                        "Reconnect To Inverter Try Again"
                ).build());

                Bundle bundle = new Bundle();
                analytics.logEvent("Action_Try_Again", bundle);

                // Stays disabled until onStart runs again, so repeated taps cannot send repeated
                // disconnect callbacks.
                tryAgainButton.setEnabled(false);
                // The web-ready flag is set before the listener is notified; with no listener,
                // only the flag changes.
                WebViewManager.setWebReady(true);
                if(gatewayListener != null) {
                    gatewayListener.onGatewayDisconnected();
                }
            }
        });

        this.titleView = findViewById(ViewIds.title);
        this.text1View = findViewById(ViewIds.text1);
        this.text2View = findViewById(ViewIds.text2);
        // text3 gets no translation; it shows only the SSID and keeps its layout state when the
        // SSID is null or empty.
        this.text3View = findViewById(ViewIds.text3);

        final String ssid = SetappCredentials.getInstance().getSsid();
        if(!TextUtils.isEmpty(ssid)) {

            this.text3View.setVisibility(View.VISIBLE);
            this.text3View.setText(ssid);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables the button that the click handler disabled, then reapplies the texts.
        this.tryAgainButton.setEnabled(true);
        updateViewTexts();
    }
}

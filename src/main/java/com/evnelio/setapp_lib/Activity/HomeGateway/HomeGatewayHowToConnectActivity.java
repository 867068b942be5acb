/*
 * Explains how to connect before a home gateway scan, with instructions that depend on the
 * manager's scan mode. onCreate reads the scan mode from HomeGatewayManager; onStart re-enables
 * the button and applies the texts. The OK button opens ScanHomeGatewayActivity and passes GATEWAY
 * as the expected kind.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.device.HomeGatewayManager;

import app.chart.TranslationManager;

public class HomeGatewayHowToConnectActivity extends BaseHomeGatewayActivity {

    private TextView            titleView;
    private TextView            text1View;
    private TextView            text2View;
    public  Button              actionButton;


    /**
     * Defaults to HOME_GATEWAY and is replaced with the manager's mode in onCreate whenever the
     * activity has an intent.
     */
    private HomeGatewayManager.ScanMode scanMode = HomeGatewayManager.ScanMode.HOME_GATEWAY;

    /**
     * HOME_GATEWAY selects the gateway-only instructions; any other mode selects the
     * gateway-and-repeaters texts.
     */
    public static void applyLocalizedText(HomeGatewayManager.ScanMode scanMode, Button actionButton, TextView titleView, TextView text1View, TextView text2View) {
        actionButton.setText(TranslationManager.getInstance().translate("API_Dialog_OK"));
        titleView.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_How_To_Connect__MAX_40"));
        text1View.setText(scanMode == HomeGatewayManager.ScanMode.HOME_GATEWAY ?
                TranslationManager.getInstance().translate("API_Activator_Gateway_How_To_Connect_Text_1") :
                TranslationManager.getInstance().translate("API_Activator_Gateway_And_Repeaters_How_To_Connect_Text_1")
        );
        text2View.setText(scanMode == HomeGatewayManager.ScanMode.HOME_GATEWAY ?
                TranslationManager.getInstance().translate("API_Activator_Gateway_How_To_Connect_Text_2") :
                TranslationManager.getInstance().translate("API_Activator_Gateway_And_Repeaters_How_To_Connect_Text_2")
        );
    }

    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        applyLocalizedText(this.scanMode, this.actionButton, this.titleView, this.text1View, this.text2View);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return "Gateway How To Connect";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutRes.activity_home_gateway_how_to_connect);

        super.onCreate(savedInstanceState);

        this.titleView = findViewById(ViewIds.title);
        this.text1View = findViewById(ViewIds.text1);
        this.text2View = findViewById(ViewIds.text2);

        this.actionButton = (Button) findViewById(ViewIds.action_button);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the scan screen opens; onStart enables it again when this screen
                // returns.
                actionButton.setEnabled(false);
                final Intent intent = new Intent(HomeGatewayHowToConnectActivity.this, ScanHomeGatewayActivity.class);
                // The scan screen always receives GATEWAY, whatever the scan mode.
                intent.putExtra(HomeGatewayManager.DeviceKind.class.getName(), HomeGatewayManager.DeviceKind.GATEWAY);
                HomeGatewayHowToConnectActivity.this.startActivity(intent);
            }
        });

        // The intent's contents are not read; its presence only gates reading the scan mode.
        final Intent intent = getIntent();
        if(intent != null) {
            this.scanMode = HomeGatewayManager.getInstance().getScanMode();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.actionButton.setEnabled(true);
        updateViewTexts();
    }
}

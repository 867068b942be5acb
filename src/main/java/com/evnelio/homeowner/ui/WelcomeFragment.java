/*
 * Builds a welcome screen of action items for a site: the site id and name come from the arguments
 * and the user name from shared preferences. bindViews finds the views, shows the EV charger item
 * only for the default API URL, and sets the texts through refreshTexts. Each item click starts an
 * activity: charger setup with the site id and name, inverter Wi-Fi search in status or
 * communication mode, or the support link.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.chart.TranslationManager;
import app.core.AppSession;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.charger_setup.SelreRoScanBarcodeInstructionsActivity;

public class WelcomeFragment extends Fragment {

    private TextView titleView;
    private View selreRoDivider;
    private WelcomeActionItemView selreRoItem;
    private WelcomeActionItemView inverterStatusItem;
    private WelcomeActionItemView supportItem;
    private WelcomeActionItemView communicationItem;

    private TextView footerTitle;
    private TextView footerSubtitle;

    private String userName;

    /**
     * Sent as site_id to the charger setup when the arguments carry no site id.
     */
    private long siteId = -999L;
    private String siteName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read in onCreateView, so they are set before bindViews wires the click
        // handlers that pass them on.
        if ( getArguments() != null && getArguments().containsKey("site_id") ) {
            siteId = getArguments().getLong("site_id");
        }
        // site_name is read only when site_id is present; otherwise siteName stays null.
        if ( getArguments() != null && getArguments().containsKey("site_id") ) {
            siteName = getArguments().getString("site_name");
        }

        // Translations are loaded before bindViews, whose refreshTexts translates every text.
        TranslationManager.getInstance().ensureLoaded(HomeOwnerApplication.getInstance());
        View root = inflater.inflate(R.layout.fragment_welcome_action, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View root) {
        // An empty string is used when no user name is stored, and the title is formatted with it.
        userName = AppSession.getInstance().getContext().getSharedPreferences( "sp_user_details", Context.MODE_PRIVATE ).getString( "user_name", "" );
        titleView = (TextView)root.findViewById(R.id.tv_title);
        selreRoDivider = root.findViewById(R.id.div_ev_charger);
        selreRoItem = (WelcomeActionItemView)root.findViewById(R.id.waiv_ev_charger);
        inverterStatusItem = (WelcomeActionItemView)root.findViewById(R.id.waiv_inverter_status);
        supportItem = (WelcomeActionItemView)root.findViewById(R.id.waiv_support);
        communicationItem = (WelcomeActionItemView)root.findViewById(R.id.waiv_inverter_communication);
        footerTitle = (TextView)root.findViewById(R.id.tv_footer_title);
        footerSubtitle = (TextView)root.findViewById(R.id.tv_footer_subtitle);

        // The item and its divider are shown or hidden together.
        selreRoItem.setVisibility(SplashScreenActivity.isDefaultApiUrl() ? View.VISIBLE : View.GONE);
        selreRoDivider.setVisibility(SplashScreenActivity.isDefaultApiUrl() ? View.VISIBLE : View.GONE);

        // Runs after every view lookup above, since it writes to those views.
        refreshTexts();

        selreRoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the charger setup for this site in non-edit mode.
                Intent intent = new Intent(getContext(), SelreRoScanBarcodeInstructionsActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", false);
                startActivity(intent);
            }
        });
        // The inverter items join the inverter's Wi-Fi first; status opens its status page,
        // communication how it reaches the monitoring server.
        inverterStatusItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInverterWifi(true);
            }
        });
        communicationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInverterWifi(false);
            }
        });
        supportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUiUtils.openSupportLink(getContext());
            }
        });
    }

    /**
     * Carries the site name and a flag: true for the status item, false for the communication
     * item.
     */
    private void searchInverterWifi(boolean isGetStatus) {
        Intent intent = new Intent(getContext(), SearchingInverterWifiActivity.class);
        intent.putExtra("site_name", siteName);
        intent.putExtra("is_get_status", isGetStatus);
        startActivity(intent);
    }

    /**
     * Fills the title with the user name, sets the footer texts, and has each action item refresh
     * its own content.
     */
    private void refreshTexts() {
        titleView.setText(TranslationManager.getInstance().format("API_MyEvneLio_Actions_Screen_Welcome_Title__MAX_70", userName));
        footerTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Actions_Screen_Monitoring_Access_Title__MAX_120"));
        footerSubtitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Actions_Screen_Monitoring_Access_Subtitle__MAX_80"));
        selreRoItem.refresh();
        inverterStatusItem.refresh();
        supportItem.refresh();
        communicationItem.refresh();
    }
}

/*
 * Shared helpers for the options menu and for a two-button confirmation dialog. inflateMenu fills
 * a menu resource and sets translated titles on its back, support and logout items, and
 * handleMenuItem reacts to those same items. When the caller asks, back and support first release
 * the network binding and turn Wi-Fi off. showActionDialog builds a modal dialog and reports the
 * chosen button to a DialogActionListener.
 */
package com.evnelio.homeowner.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import com.evnelio.homeowner.ui.WelcomeActionActivity;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;

import app.core.AppSession;
import app.chart.TranslationManager;

public class MenuDialogUtils {

    /**
     * The menu resource must contain the back, support and logout ids, since findItem returns null
     * for a missing item.
     */
    public static void inflateMenu(Activity ctx, Menu menu, int menuId) {
        ctx.getMenuInflater().inflate(menuId, menu);
        MenuItem back = menu.findItem(R.id.menu_back);
        MenuItem support = menu.findItem(R.id.menu_support);
        MenuItem logout = menu.findItem(R.id.menu_logout);

        back.setTitle(TranslationManager.getInstance().translate("API_Activator_Gateway_Back_To_Dashboard"));
        // The support title is parsed as HTML so that markup in the translation is rendered.
        support.setTitle(AndroidUiUtils.parseHtml(TranslationManager.getInstance().translate("API_Support")));
        logout.setTitle(TranslationManager.getInstance().translate("API_Configuration_Logout"));

    }

    /**
     * Returns true for every item, including unhandled ones, so the caller always consumes the
     * menu event.
     */
    public static boolean handleMenuItem(Activity ctx, MenuItem item, boolean isFromSiteDetailActivity, boolean shouldReleaseNetworkBinding) {
        if (R.id.menu_back == item.getItemId()) {
            if (shouldReleaseNetworkBinding) {
                NetworkBinder.getInstance().releaseBinding();
                WifiTurnOffController.getInstance().turnOff(false);
            }
            // Back goes to the site detail screen when the caller came from it and to the welcome
            // screen otherwise; the current activity is finished.
            final Class activityToNavigate = isFromSiteDetailActivity ? SiteDetailActivity.class : WelcomeActionActivity.class;
            AndroidUiUtils.navigateToAndFinish(ctx, activityToNavigate);
            return true;
        }

        // Logout then falls through to the support check, which cannot match the same id.
        if (R.id.menu_logout == item.getItemId()) {
            HomeOwnerApplication.getInstance().logout(ctx);
            ctx.finish();
        }

        if (R.id.menu_support == item.getItemId()) {
            if (shouldReleaseNetworkBinding) {
                NetworkBinder.getInstance().releaseBinding();
                WifiTurnOffController.getInstance().turnOff(false);
            }
            AndroidUiUtils.openSupportLink(ctx);
            // After the support link opens, an analytics event is logged with the label "Right
            // Menu".
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
            Bundle bundle = new Bundle();
            bundle.putString("label", "Right Menu");
            mFirebaseAnalytics.logEvent("EvneLio_Support_Clicked", bundle);
        }

        return true;
    }

    public static void showActionDialog(Context ctx, DialogActionListener listener, String title, String message) {

        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.scaleAlphaAnimation; //style id

        // Touches outside the dialog do not close it, but the back key still can, and then neither
        // callback runs.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_default_layout);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        TextView tvBody1 = (TextView) dialog.findViewById(R.id.body1);
        TextView tvBody2 = (TextView) dialog.findViewById(R.id.body2);
        TextView tvBtn1 = (TextView) dialog.findViewById(R.id.button_1);
        TextView tvBtn2 = (TextView) dialog.findViewById(R.id.button_2);

        tvTitle.setText(title);
        tvBody1.setText(message);

        // Button 1 cancels and button 2 continues; the second body line keeps its layout text.
        tvBtn1.setText(TranslationManager.getInstance().translate("API_Cancel"));
        tvBtn2.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));


        tvBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is told, and a null listener is
                // allowed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        tvBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });

        dialog.show();
    }
}

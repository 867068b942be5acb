/*
 * Starts ConnectivityIssueMobileDataActivity for a result after handing it the callback through a
 * static setter, since the Intent carries no callback.
 */
package com.evnelio.setapp_lib;

import android.app.Activity;
import android.content.Intent;

import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.Activity.ConnectivityIssueMobileDataActivity;

public class MobileDataActivityLauncher {

    public interface ConnectivityCallback {
        void onConnectivityResolved();
    }

    public static void startMobileDataActivity(final Activity activity, final ConnectivityCallback connectivityCallback) {
        AppLogger.debug("SetAppLib: StartMobileDataConnectivityActivity");
        ConnectivityIssueMobileDataActivity.setContinueCallback(connectivityCallback);
        Intent intent = new Intent(activity, ConnectivityIssueMobileDataActivity.class);
        // Request code 999 is what the launching activity's onActivityResult receives for this
        // screen.
        activity.startActivityForResult(intent, 999);
    }
}

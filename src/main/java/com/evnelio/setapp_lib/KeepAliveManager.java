/*
 * Keeps the device link alive by issuing getStatus calls on a handler loop: one at once on
 * start(), then every 30 seconds or the override, cut to 10 seconds while errors are pending. Each
 * response either clears the error clock and reschedules, or goes to handleFailure, which retries
 * until errors outlast errorTimeoutMs, then cancels and calls the listener's onGiveUp. Network
 * events feed the same loop through this class's onConnected, registered with
 * NetworkChangeNotifier, and on Android 10 or later through a WifiConnector listener set in
 * start(). Only one status call is in flight at a time; start() and stop() pair up.
 */
package com.evnelio.setapp_lib;

import android.os.Handler;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.NetworkChangeNotifier;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.connection.Notification;
import device.connection.Status2;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    Periodically sends a getStatus keep alive request to the device.
    Failures are retried until the error timeout elapses, after which the listener is told to give up.
    In soft mode any response counts as a successful keep alive.
 */
public class KeepAliveManager implements ConnectivityListener {

        /**
         * Grace period for a failing streak before giving up: three minutes in dev mode, two
         * otherwise.
         */
        private final int errorTimeoutMs = AppSettings.devModeEnabled ? 3 * 60 * 1000 : 2 * 60 * 1000;
        /**
         * How long failures may last on Android 10 or later before reconnectIfFailing asks
         * WifiConnector to connect again: 150 seconds in dev mode, 60 otherwise.
         */
        private final int networkTimeoutMs = AppSettings.devModeEnabled ? 2 * 60 * 1000 + 30 * 1000 : 60 * 1000;

        private KeepAliveListener listener;
        /**
         * The single in-flight status call; a new request or a cancel cancels it, and its failure
         * callback ignores canceled calls.
         */
        private Call<ResponseBody> keepAliveCall;


        //    errorTimestamp contains the time of the first error since the last successful keep alive.
        private Long errorTimestamp = null;
        private Runnable keepAliveRunnable;
        private Handler handler = new Handler();
        /**
         * Set when a failure made PortiaManager change the IP address; the next valid status
         * clears it and reports onRecovered.
         */
        private boolean recoveryPending = false;
        protected boolean softMode = false;

        /**
         * Starts true, though the listener registrations only happen in start().
         */
        private boolean active = true;
        private boolean reportStatus = false;
        private String caller;
        /**
         * When set, replaces the 30-second interval; a pending error still caps it at 10 seconds.
         */
        private Integer delayOverride;


        /*
         * This listener will listen to wifi connections. when connected it will try to send a keep alive request
         * */
        private WifiConnector.ConnectionListener wifiListener = new WifiConnector.ConnectionListener() {

            @Override
            public synchronized void onWifiDisabled() {
                if (active) {
                    AppLogger.debug("ConnectToWifiManager: onWifiDisabled");
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Activator_Keep_Alive_Wifi_Disabled_Toast__MAX_60"), Toast.LENGTH_LONG);
                    // Delayed, so the next attempt waits for the normal or error interval.
                    scheduleKeepAlive(false);
                }
            }

            @Override
            public synchronized void onNetworkRequestError() {
                if (active && listener != null) {
                    AppLogger.debug("KeepAliveManager (ConnectToWifiManager): onNetworkRequestError");
                    // Gives up at once without waiting for errorTimeoutMs.
                    listener.onGiveUp();
                }
            }

            @Override
            public synchronized void onNetworkLost() {
                if (active) {
                    AppLogger.debug("KeepAliveManager (ConnectToWifiManager): onNetworkLost");
                    // Counts as a failure, starting or extending the error streak.
                    handleFailure();
                }
            }

            @Override
            public synchronized void onConnected() {
                if (active) {
                    AppLogger.debug("KeepAliveManager (ConnectToWifiManager): onConnected");
                    scheduleKeepAlive(true);
                }
            }
        }
        ;

        public KeepAliveManager(KeepAliveListener listener) {
            this(listener, false);
        }

        public KeepAliveManager(KeepAliveListener listener, boolean softMode) {
            this(listener, softMode, false);
        }

        public KeepAliveManager(KeepAliveListener listener, boolean softMode, boolean reportStatus) {
            errorTimestamp = null;

            // One runnable instance is kept so removeCallbacks can remove the pending post before
            // each reschedule.
            keepAliveRunnable = new Runnable() {
                @Override
                public void run() {
                    runKeepAlive();
                }
            };

            // With a null listener the caller tag stays null and listener events are skipped.
            if (listener != null) {
                this.listener = listener;
                caller = listener.getCaller();
            }

            this.softMode = softMode;
            this.reportStatus = reportStatus;

        }


        /**
         * Scheduled runs use retry=true, which allows soft-mode resets and reconnect attempts on
         * failure.
         */
        private void runKeepAlive() {
            // we need to try and run the requests again.
            sendStatusRequest(true);
        }

        private void markError() {
            long t = System.currentTimeMillis();
            // Keeps the earliest time of the streak, so retries do not push the timeout further
            // away.
            if (errorTimestamp == null || t < errorTimestamp) {
                errorTimestamp = t;
            }
        }

        /**
         * Failures from responses, decoding and lost networks end here: the streak is measured,
         * then the manager gives up or reschedules under the 10-second error cap.
         */
        private void handleFailure() {
            markError();
            logElapsedTime();

            if (hasTimedOut()) {
                AppLogger.debug(caller + ": " + "Keep Alive - Giving up.");
                // cancel() stops the loop but leaves active true, so later network events can
                // restart it.
                cancel();
                if (listener != null) {
                    listener.onGiveUp();
                }
            } else {
                AppLogger.debug("   " + caller + ": " + "Keep Alive Retry..");
                scheduleKeepAlive(false);
            }
        }


        private synchronized void sendStatusRequest(final boolean retry) {
            if (!active) {
                return;
            }

            // Canceling the previous call makes its onFailure see isCanceled and do nothing, so
            // only the newest request drives the loop.
            if(keepAliveCall != null) {
                keepAliveCall.cancel();
            }

            keepAliveCall = ApiClient.getInstance().getCommissioningApi().getStatus();
            keepAliveCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(!call.isCanceled()) {
                        if (!active) {
                            return;
                        }

                        if (PortiaManager.getInstance().updateIpAddress()) {
                            recoveryPending = true;
                        }

                        // Binding to the target Wi-Fi lets the next request go over that network.
                        if(WifiConnector.isAndroid10OrLater() && WifiUtils.isConnectedToTargetWifi()){
                            NetworkBinder.getInstance().bindToWifiNetwork();
                        }

                        AppLogger.debug("   " + caller + ": " + "Keep Alive (getStatus) Failed " + " (Callback Error Message: -> " + t.getMessage() + ")");

                        // Soft mode before Android 10 treats a scheduled failure as a stale
                        // connection: it drops the networks and retries, recording no error, so
                        // this path does not advance the give-up timeout.
                        if (softMode && retry && !WifiConnector.isAndroid10OrLater()) {
                            resetConnection();
                            scheduleKeepAlive(false);
                        } else {
                            handleFailure();
                            // Only scheduled retries reconnect. The retry=false probe from
                            // ConnectivityListener.onConnected does not, nor does a manager that
                            // has just given up.
                            if (retry && !hasTimedOut()) {
                                reconnectIfFailing();
                            }
                        }
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!active) {
                        return;
                    }
                    // In soft mode any response, even an error status code, counts as alive and
                    // clears the streak.
                    if (softMode) {
                        AppLogger.debug("       " + caller + ": " + "Soft Mode Keep Alive..");
                        errorTimestamp = null;
                        scheduleKeepAlive(false);
                    } else if (response.isSuccessful() && response.body() != null) {
                        Status2 status;
                        try {
                            // Reads the whole body and decodes it as a Status2; a decoding failure
                            // lands in the catch below and counts as a failure.
                            status = Status2.ADAPTER.decode(response.body().bytes());

                            // isValidStatus has already rescheduled (null status) or given up
                            // (wrong serial), so nothing more runs here.
                            if(!isValidStatus(status)){
                                return;
                            }

                            if (listener != null) {
                                // Recovery is reported before the status, so the listener sees the
                                // reconnection first.
                                if (recoveryPending) {
                                    recoveryPending = false;
                                    listener.onRecovered();
                                }

                                if (reportStatus) {
                                    listener.onStatus(status.notification);
                                }
                            }

                        } catch (Exception e) {

                            String message = caller + ": " + "KeepAlive - getStatus Exception:" + e.getMessage();
                            AppLogger.error(message);
                            e.printStackTrace();
                            Crashlytics.logException(new Exception(message));

                            handleFailure();
                            return;
                        }

                        AppLogger.debug("       " + caller + ": " + "Keep Alive..");
                        // Only a decoded, valid status clears the streak and returns the loop to
                        // the normal interval.
                        errorTimestamp = null;
                        scheduleKeepAlive(false);

                    } else {
                        // Unsuccessful codes and empty bodies count as failures.
                        handleFailure();
                    }
                }
            });
        }



        /**
         * True only for a non-null status whose serial is found in the stored credential serial;
         * anything else is handled here as a failure or a give-up.
         */
        private boolean isValidStatus(Status2 status){
            // don't give up if status is null. try again..
            if(status == null){
                AppLogger.debug(caller + ": Error - Status is null");
                handleFailure();
                return false;
            }

            if(status.serialNumber != null){
                // check if the target serial is the same as the device.
                Pattern pattern = Pattern.compile(Pattern.quote(status.serialNumber), Pattern.CASE_INSENSITIVE);
                // The reported serial is quoted and searched case-insensitively as a substring: a
                // device reporting ab12 passes against a stored SN-AB12-X.
                Matcher matcher = pattern.matcher(SetappCredentials.getInstance().getSerialNumber());

                if(matcher.find()) {
                    return true;
                }
            }

            // A null serial also reaches here and is treated as the wrong device.
            WifiUtils.logInvalidSerial(status.serialNumber);

            // The wrong device ends the loop and the listener gives up without waiting for the
            // timeout.
            cancel();
            AppLogger.debug(caller + ": Network Error - : Invalid Serial.");
            if (listener != null) {
                listener.onGiveUp();
            }

            return false;

        }

        @Override
        public void onConnected() {
            // send a status request when connected to the wrong wifi network.
            if(WifiUtils.isConnectedToWrongWifi()) {
                // On Android 10 or later, the probe is skipped while WifiConnector reports itself
                // connected.
                if(!WifiConnector.isAndroid10OrLater() || (WifiConnector.isAndroid10OrLater() && !WifiConnector.getInstance().isConnected())) {
                    AppLogger.debug("KeepAliveManager: onConnect - > connected to wrong wifi network.");
                    // retry=false keeps this probe from triggering soft-mode resets or reconnects;
                    // its failures still go through handleFailure.
                    sendStatusRequest(false);
                }
            }
        }

        private void resetConnection() {
            WifiUtils.disconnectAndCleanNetworks();
            ActiveNetwork.set(null);
        }

        /**
         * On Android 10 or later the connection is retried only after networkTimeoutMs of
         * failures; on earlier versions every scheduled failure short of giving up drops the
         * networks.
         */
        private void reconnectIfFailing() {
            // disconnect and reconnect if needed.
            if(WifiConnector.isAndroid10OrLater()) {
                if (isFailingTooLong()) {
                    AppLogger.debug("we've been failing for too long.. we will try to reconnect.");
                    // Stops the loop during the reconnect; if WifiConnector then reports
                    // onConnected, wifiListener schedules an immediate keep alive.
                    cancel();
                    WifiConnector.getInstance().connect();
                }
            } else{
                resetConnection();
            }
        }

        private boolean isFailingTooLong() {
            boolean failing = false;

            // While WifiConnector reports a connection, no reconnect is forced.
            if(WifiConnector.getInstance().isConnected()){
                AppLogger.debug("network already requested..");
            }
            else if(errorTimestamp != null) {
                Long t = System.currentTimeMillis();
                long elapsed = t - errorTimestamp;
                // Without dev mode, an error 61000 ms old exceeds 60000 and counts as failing too
                // long.
                failing = elapsed > networkTimeoutMs;
            }

            return failing;
        }

        private void scheduleKeepAlive(boolean immediate) {
            if (handler == null) {
                return;
            }
            // Also cancels any in-flight call, so scheduling always replaces a pending attempt.
            cancelKeepAlive(true);

            int delay = 0;
            if (!immediate) {
                if(delayOverride != null){
                    delay = delayOverride;
                } else {
                    delay = 30 * 1000;
                }

            }
            // while an error is pending, retry at least every 10 seconds (except in soft mode)
            if (errorTimestamp != null && !softMode) {
                // With an override of 60000 and a pending error the delay becomes 10000; an
                // immediate run stays 0.
                delay = Math.min(delay, 10 * 1000);
            }

            AppLogger.debug("startKeepAliveRunnable with delay: " + delay);
            handler.postDelayed(keepAliveRunnable, delay);
        }

        public void cancelKeepAlive(boolean preventCancelLog) {
            if (!preventCancelLog) {
                AppLogger.debug("       " + caller + ": " + "Stopping Keep Alive..");
            }
            if (handler != null) {
                handler.removeCallbacks(keepAliveRunnable);
            }
            if(keepAliveCall != null) {
                keepAliveCall.cancel();
            }
        }

        public boolean hasTimedOut() {
            if(errorTimestamp == null)
            {
                return false;
            }

            // Strictly greater: without dev mode, 120000 ms since the first error is not yet a
            // timeout, 120001 is.
            return elapsedSinceError().longValue() > errorTimeoutMs;
        }

        /**
         * Requires errorTimestamp to be set, since a null value cannot be unboxed; callers check
         * first.
         */
        public Long elapsedSinceError(){
            Long now = System.currentTimeMillis();
            long elapsed = now - errorTimestamp;
            return elapsed;
        }


        /**
         * Treating an IP change as an error starts the timeout clock and cuts the next attempt to
         * 10 seconds unless in soft mode.
         */
        public void onIpChange() {
            AppLogger.debug("KeepAliveManager: onIpChange");
            markError();
            scheduleKeepAlive(false);
        }

        public void start() {
            active = true;
            // Registers for onConnected above; stop() removes it.
            NetworkChangeNotifier.getInstance().addListener(this);
//        Prevents the app from waiting for 30 second before starting a keep alive request
            keepAliveNow();

            if(WifiConnector.isAndroid10OrLater()) {
                WifiConnector.getInstance().setListener(wifiListener);
            }

        }

        public void stop() {
            active = false;
            NetworkChangeNotifier.getInstance().removeListener(this);
            // active is cleared first, so a response arriving after the cancel is ignored.
            cancel();
        }

        public void logElapsedTime() {
            if (errorTimestamp != null) {
                AppLogger.debug("Time elapsed since error occurred: " + elapsedSinceError() + " ms  (timeout after: " + errorTimeoutMs + " ms)");
            }
        }

        public void keepAliveNow() {
            scheduleKeepAlive(true);
        }

        /**
         * Logs the stop; it neither clears active nor unregisters listeners.
         */
        public void cancel() {
            cancelKeepAlive(false);
        }

        public void setDelayOverride(Integer delay) {
            this.delayOverride = delay;
        }

        public interface KeepAliveListener {
            void onGiveUp();

            void onStatus(Notification notification);

            void onRecovered();

            String getCaller();
        }

}

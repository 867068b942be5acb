/*
 * Runs a retry loop that brings the device onto the target Wi-Fi and confirms that a server is
 * reachable through it. It then reports one of four outcomes: connected, giving up after the
 * timeout, a mobile-data problem, or how long failures have lasted. start posts reconnectTask on
 * mainHandler; when the device is off the target network, that task hands over to
 * connectionCheckTask on a private HandlerThread, which makes a connect attempt and checks
 * reachability. A failed check records the first error time and either stops with a listener call
 * or posts reconnectTask again after 5000 ms. Every scheduling call first removes both tasks, and
 * the active flag makes a task that still runs after stop or release return at once.
 */
package com.evnelio.setapp_lib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.crashlytics.android.Crashlytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.core.AppSession;

public class WifiConnectionMonitor {

    private ConnectionMonitorListener callback;
    private int timeoutMillis;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the monitor, and reconnectTask runs there.
     */
    private Handler mainHandler = new Handler();
    private Handler workerHandler = null;
    private HandlerThread workerThread = null;
    /**
     * Time of the first failure since the last success or clearErrorTime; null means no failure is
     * pending, which turns off both the timeout and the elapsed report.
     */
    private Long errorTimeMillis = null;
    /**
     * Counts consecutive failed attempts that found the target Wi-Fi and mobile data both
     * connected.
     */
    private int attemptCount = 0;
    private boolean active = false;

    private Runnable reconnectTask = new Runnable() {

        @Override
        public void run() {

            if (!active) {
                return;
            }

            // On the target network, a failed reachability check retries through
            // connectionCheckTask after 5000 ms rather than coming back here.
            if (!WifiUtils.isConnectedToTargetWifi()) {
                //should scan immediately
                scheduleRetry(true);
            } else {

                //verify that wifi is reachable
                verifyReachability();
            }
        }
    };

    public WifiConnectionMonitor(ConnectionMonitorListener callback, int timeoutMillis) {

        errorTimeMillis = null;
        workerThread = new HandlerThread("HandlerThread");
        workerThread.start();
		// The thread is started before its looper is read, so the handler can be built at once;
		// connectionCheckTask and its connect attempts run on this thread.
		workerHandler = new Handler(workerThread.getLooper());
        this.callback = callback;
        attemptCount = 0;
        this.timeoutMillis = timeoutMillis;
    }

    private void removeCallbacks() {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(connectionCheckTask);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacks(reconnectTask);
        }
    }

    private void recordErrorTime() {

        long nowElapsed = System.currentTimeMillis();
        // Only the earliest time is kept, so the timeout counts from the first failure in a run; a
        // later reading replaces it only if the clock went backwards. Example: failures at 1000
        // and 4000 keep 1000.
        if (errorTimeMillis == null || nowElapsed < errorTimeMillis) {
            errorTimeMillis = nowElapsed;
        }
    }

    private boolean isTimedOut() {

        return hasTimedOut(false);
    }

    private boolean checkMobileDataIssue() {

        // connected to the target wifi while mobile data is also connected
        boolean issue = WifiUtils.isConnectedToTargetWifi() && WifiUtils.isMobileDataConnected();
        if (issue){
            attemptCount++;
            AppLogger.debug("ConnectToWifiManager: mobileDataConnectivityIssue attempt: " + attemptCount);
            // Returns true from the fourth consecutive matching attempt (count 4 > 3). The count
            // is not reset then, so later matching failures keep returning true until one without
            // the condition sets it back to 0.
            return attemptCount > 3;
        } else {
            attemptCount = 0;
        }

        return false;
    }

    private void onConnectionAttemptFailure() {

        AppLogger.debug("ConnectToWifiManager: onConnectionAttemptFailure");
        recordErrorTime(); // be sure to record error-time

        // Timeout is checked first, so once it has passed the listener gets onWifiNotFound even if
        // the mobile-data condition also holds. Neither of the first two branches schedules
        // another round.
        if (isTimedOut()) {

            AppLogger.debug("ConnectToWifiManager: onConnectionAttemptFailure: We have waited too much time and weren't able to recover.. giving up..");
            notifyGiveUp();
        } else if (checkMobileDataIssue()){

            AppLogger.debug("ConnectToWifiManager: It seems like there's an issue with auto connect to wifi. We'll show an informative screen instructing user to turn off mobile data");
            notifyMobileDataIssue();
        } else {
            // Only this branch reports elapsed time and posts reconnectTask again after 5000 ms.
            reportElapsed();
            scheduleConnect(false);
        }
    }

    private void notifyGiveUp() {

        if (callback != null) {
            callback.onWifiNotFound();
        }
    }

    private void notifyMobileDataIssue() {
        if (callback != null){
            callback.onMobileDataIssue();
        }
    }

    private Runnable connectionCheckTask = new Runnable() {

        @Override
        public void run() {

            if (!active) {
                return;
            }

            connectToWifi(new AttemptListener() {

                @Override
                public void onAttempt() {

                    AppLogger.debug("ConnectToWifiManager: onConnectionAttempt");

                    if (WifiUtils.isConnectedToTargetWifi()) {
                        AppLogger.debug("ConnectToWifiManager: Seems like we're connected to inverter network, checking for reachability..");

                        ServerStatusChecker.getInstance().checkStatus(new ServerStatusChecker.StatusCallback() {

                            @Override
                            public void onResult(Boolean reachable) {

                                if (reachable) {
                                    onConnectionSuccess();
                                } else {
                                    AppLogger.debug("ConnectToWifiManager: Although it appears that we're connected to WIFI, it seems that the wifi is not reachable..");
                                    onConnectionAttemptFailure();
                                }
                            }
                        });
                    } else {
                        onConnectionAttemptFailure();
                    }
                }
            });
        }
    };

    private void onConnectionSuccess() {

        // Pending tasks are removed before the listener is told, so no further round runs after
        // success. notifyConnected also clears the error time, which gives the next failure a
        // fresh timeout.
        removeCallbacks();
        notifyConnected();
    }

    private void notifyConnected() {

        clearErrorTime();
        if (callback != null) {
            callback.onConnected();
        }
    }

    private void verifyReachability() {

        NetworkBinder.getInstance().bindToWifiNetwork();
        ServerStatusChecker.getInstance().checkStatus(new ServerStatusChecker.StatusCallback() {

            @Override
            public void onResult(Boolean reachable) {

                if (reachable) {
                    onConnectionSuccess();
                } else {
                    AppLogger.debug("ConnectToWifiManager: Although it appears that we're connected to WIFI, it seems that the wifi is not reachable..");
                    // Unlike a failed attempt in connectionCheckTask, this path records no error
                    // time, so it advances neither the timeout nor the mobile-data count.
                    scheduleRetry(false);
                }
            }
        });
    }

    private void reportElapsed() {
        if (errorTimeMillis == null) {
            return;
        }

        Long now = System.currentTimeMillis();
        if (callback != null) {
            // Example: a first failure at 10000 ms and a report at 25000 ms pass 15000 to the
            // listener.
            callback.onConnectionAttemptFailure(now - errorTimeMillis);
        }
    }

    private boolean hasTimedOut(boolean silent) {
        if (errorTimeMillis == null) {
            return false;
        }

        Long nowElapsed = System.currentTimeMillis();
        Long elapsed = nowElapsed - errorTimeMillis;
        if (!silent) {
            AppLogger.debug("ConnectToWifiManager: Time elapsed since error occurred: " + elapsed + " ms" + "  (timeout after: " + timeoutMillis + " ms)");
        }

        // The comparison is strict: with a 60000 ms timeout, an elapsed 60000 still allows another
        // round and 60001 gives up. The silent flag only suppresses the log line.
        return elapsed > timeoutMillis;
    }

    /**
     * Posts connectionCheckTask on the worker thread after 0 or 5000 ms, removing any pending
     * reconnectTask first so the two never stack.
     */
    private void scheduleRetry(boolean immediate) {
        removeCallbacks();
        if (workerHandler != null) {
            workerHandler.postDelayed(connectionCheckTask, immediate ? 0 : 5000);
        }
    }

    public void clearErrorTime() {
        errorTimeMillis = null;
    }

    /**
     * Uses the legacy WifiConfiguration API. The listener is not called in simulation mode or
     * without a WifiManager, so in those cases no further round is scheduled from the attempt; a
     * failed attempt still calls it, so the next round or the give-up follows.
     */
    public static void connectToWifi(AttemptListener attemptListener) {

        if (AppSettings.getInstance().isSimulationServer()) {
            AppLogger.debug("skipping ConnectToWiFi in simulation mode");
            return;
        }

        AppLogger.debug("Trying to connect to wifi..(" + SetappCredentials.getInstance().getSsid() + ")");
        WifiUtils.startWifiScan();

        Context context = AppSession.getInstance().getContext();
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {

            try {
                if (!WifiUtils.isTargetSsidBroadcasting()) {
                    AppLogger.debug("-> WiFi isn't broadcasting.. Can't find network SSID: " + SetappCredentials.getInstance().getSsid() + " in Wi-Fi list... ");
                }

                NetworkBinder.getInstance().bindToWifiNetwork();

                if (!wifiMgr.isWifiEnabled())
                    wifiMgr.setWifiEnabled(true);

                WifiConfiguration wifiConfig = new WifiConfiguration();
                // Both values are wrapped in double quotes, the form WifiConfiguration uses for a
                // text SSID and an ASCII passphrase rather than hex.
                wifiConfig.SSID = String.format("\"%s\"", SetappCredentials.getInstance().getSsid());
                wifiConfig.preSharedKey = String.format("\"%s\"", SetappCredentials.getInstance().getPassword());
                wifiConfig.hiddenSSID = false;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                // Allowing TKIP and CCMP with both WPA and RSN under a WPA pre-shared key lets WPA
                // and WPA2 personal networks match this configuration.
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                int netId = wifiMgr.addNetwork(wifiConfig);
                if (netId == -1) {
                    AppLogger.debug("WifiManager AddNetwork returned -1");
                    Crashlytics.logException(new Exception("WifiManager AddNetwork returned -1"));
                }

                // The connection is requested but not awaited, so onAttempt below checks the Wi-Fi
                // state right after this call.
                wifiMgr.enableNetwork(netId, true);
                wifiMgr.reconnect();

            } catch (Exception e) {
                e.printStackTrace();
                String msg = "ConnectToWiFi Exception: " + e.getMessage();
                AppLogger.error(msg);
                Crashlytics.logException(new Exception(msg));
            }

            if (attemptListener != null) {
                attemptListener.onAttempt();
            }
        }
    }

    public interface AttemptListener {
        void onAttempt();
    }

    public interface ConnectionMonitorListener {
        void onConnected();

        void onWifiNotFound();

        void onConnectionAttemptFailure(long millis);

        void onMobileDataIssue();
    }

    public void release() {
        // Clearing active first makes any task already queued return at once. The worker thread is
        // not recreated, so this monitor runs no connection checks after release.
        active = false;
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    public void start() {

        active = true;
        scheduleConnect(true);
    }

    public void stop() {
        active = false;
        // Unlike release, the worker thread keeps running, so start can be called again.
        removeCallbacks();
    }

    private void postConnect(Integer millis, boolean immediate) {
        removeCallbacks();
        if (mainHandler != null) {
            // scheduleConnect always passes null, so the delay here is 0 or the 5000 ms default.
            mainHandler.postDelayed(reconnectTask, immediate ? 0 : (millis != null ? millis : 5000));
        }
    }

    public void scheduleConnect(boolean immediate) {
        postConnect(null,immediate);
    }
}

/*
 * Asks the device's access point to turn off over the wifi network, and runs one common cleanup
 * when the attempt ends. turnOff resets the per-run state and posts a timeout. sendTurnOffRequest
 * binds to wifi and enqueues the request, and each failed reply schedules another send through
 * retryTurnOff. Success, giving up and the timeout all end in timeoutRunnable, which releases the
 * binding, disconnects in the background, starts a scan and calls the callback. One shared
 * instance holds all this state, and the cancelled flag turns late replies and pending retries
 * into no-ops once the run has ended.
 */
package com.evnelio.setapp_lib.wifi;

import android.os.Handler;
import android.os.Looper;

import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WifiTurnOffController {

    public interface TurnOffCallback {
        void onFinished();
    }

    private static WifiTurnOffController instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Call<Void> turnOffCall;
    private TurnOffCallback callback;
    /**
     * With withDelay the whole run is capped at 3.3 s, so with 0.7 s between sends the timeout
     * usually ends the run before the retry limit is reached.
     */
    private static long turnOffTimeoutMs = 3300;
    private static long maxAttempts = 4;
    private static long retryDelayMs = 700;
    /**
     * Counts the sends made in the current run; turnOff resets it to 0.
     */
    private int attempts = 0;
    /**
     * Set when a run has ended; sendTurnOffRequest and onResponse check it so that work still in
     * flight does nothing.
     */
    private boolean cancelled = false;

    public static synchronized WifiTurnOffController getInstance() {
        if (instance == null) {
            instance = new WifiTurnOffController();
        }
        return instance;
    }

    /**
     * The one cleanup step, reached by timeout, success or giving up; it cancels the pending
     * request and then disconnects and rescans so the phone can move to another network.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (turnOffCall != null) {
                turnOffCall.cancel();
            }
            cancelled = true;
            NetworkBinder.getInstance().releaseBinding();
            WifiUtils.disconnectInBackground();
            WifiUtils.startWifiScan();
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    private void retryTurnOff(){
        // retries approx. every 0.7 seconds until maxAttempts is exceeded or turnOffTimeoutMs (3.3 seconds) fires.
        if (attempts <= maxAttempts) {
            // attempts counts sends already made, so with maxAttempts 4 a fifth send is still
            // scheduled after the fourth fails, and the run gives up only after the fifth fails.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTurnOffRequest();
                }
            }, retryDelayMs);
        } else {
            AppLogger.debug("Turning wifi off failed -> giving up");
            //fallback: releasing the wifi binding
            NetworkBinder.getInstance().releaseBinding();
            finishTurnOff();
        }
    }

    private void sendTurnOffRequest() {
        if (cancelled) {
            return;
        }

        attempts++;

        String attemptCountStr = " (attempt number:"+attempts+")";
        AppLogger.debug("Trying to turn wifi off: " + attemptCountStr);

        // bind to the wifi network before making the call
        NetworkBinder.getInstance().bindToWifiNetwork();
        // Cancelling the previous call makes its onFailure see isCanceled, so it cannot start a
        // second retry chain.
        if (turnOffCall != null) {
           turnOffCall.cancel();
        }
        turnOffCall = ApiClient.getInstance().getCommissioningApi().turnOffAccessPoint();
        turnOffCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (cancelled) {
                    return;
                }
                if (response.isSuccessful()) {
                    AppLogger.debug("Turning wifi off succeeded.");
                    //releasing the wifi binding immediately
                    NetworkBinder.getInstance().releaseBinding();
                    finishTurnOff();
                } else {
                    AppLogger.debug("Turning wifi off wasn't successful: " + response.message() + ", code: " + response.code());
                    retryTurnOff();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // the call was cancelled, release the binding
                if (call.isCanceled()) {
                    NetworkBinder.getInstance().releaseBinding();
                }
                // Retries only on real failures while the run is active; cancelled calls and ended
                // runs stop here.
                if (!call.isCanceled() && !cancelled) {
                    // will retry
                    AppLogger.debug("Turning wifi off failed: " + t.getMessage());
                    retryTurnOff();
                }
            }
        });
    }

    public void turnOff(boolean withDelay) {
        turnOff(withDelay, null);
    }

    public void turnOff(boolean withDelay, TurnOffCallback turnOffCallback) {
        // Each call starts a fresh run and replaces any earlier callback.
        callback = turnOffCallback;
        cancelled = false;
        attempts = 0;

        // schedule the timeout so the turn-off always finishes
        handler.removeCallbacksAndMessages(null);
        // Clearing the handler first drops retries and timeouts from an earlier run. With
        // withDelay false the timeout fires at once and no request is sent, so the call reduces to
        // the cleanup alone.
        handler.postDelayed(timeoutRunnable, withDelay ? turnOffTimeoutMs : 0);

        if (withDelay) {
            sendTurnOffRequest();
        }
    }

    private void finishTurnOff() {
        if (turnOffCall != null) {
            turnOffCall.cancel();
        }
        cancelled = true;
        // Runs the timeout's cleanup right away instead of waiting for its delay; removing it
        // first keeps it from being queued twice.
        handler.removeCallbacks(timeoutRunnable);
        handler.post(timeoutRunnable);
    }
}

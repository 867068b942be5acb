/*
 * Wraps a single PortiaManager URL request, passes its outcomes to the caller's FetchCallback, and
 * turns onRetry into delayed re-requests until errors have lasted longer than timeoutMs. Call
 * start() first, then requestUrl(), which stores the callback as the give-up listener and issues
 * the first fetch. The active flag, cleared by stop() or pause(), makes pending retries and most
 * forwarded results return early. A success clears the error clock, so a later failure starts a
 * fresh window.
 */
package com.evnelio.setapp_lib;

import android.os.Handler;
import android.text.TextUtils;

import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.wifi.ServerConfig;

import java.util.List;

import device.connection.Communication;
import app.device.Controller;

/*
    Requests a url through PortiaManager and retries on errors until the timeout elapses.
*/
public class FetchUrlManager {
    /**
     * Window in milliseconds during which repeated errors are retried; the no-argument constructor
     * sets two minutes.
     */
    private int timeoutMs = 120 * 1000;
    private GiveUpListener giveUpListener;
    /**
     * Time of the first error since the last success or give-up; null while requests succeed.
     */
    private Long errorTime;
    private Long sameStatusTime = null;
    /**
     * Built with the no-argument constructor, so retries run on the looper of the thread that
     * created this manager.
     */
    private final Handler handler = new Handler();
    /**
     * Starts false, so a requestUrl made before start() drops success, ready, retry, not-supported
     * and give-up results.
     */
    private boolean active = false;

    public FetchUrlManager() {
        this(120 * 1000);
    }

    public FetchUrlManager(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    private void recordError() {
        long t = System.currentTimeMillis();
        // Keeps the earliest error time, so the timeout counts from the first failure in a streak.
        if (errorTime == null || t < errorTime) {
            errorTime = t;
            AppLogger.debug("Error occurred..");
        }
    }

    private boolean hasTimedOut() {
        return isTimedOut(false);
    }

    private void notifyGiveUp(){
        AppLogger.debug("PortiaInteractionManager: onGiveUp");
        GiveUpListener listener = giveUpListener;
        if (listener != null) {
            listener.onGiveUp();
        }
    }


    private void clearTimes() {
        sameStatusTime = null;
        errorTime = null;
    }

    public void stop() {
        active = false;
    }

    /**
     * Each attempt wraps the caller's callback; only onNotActivated, onInvalidState and
     * onGeneralError are forwarded without checking active.
     */
    private void fetchUrl(final String url, final FetchCallback callback) {

        PortiaManager.getInstance().getPortiaUrl(url, new FetchCallback() {
            @Override
            public void onNotSupported(String url) {
                if (!active) {
                    return;
                }
                AppLogger.debug("FetchURLManager: onNotSupported");
                callback.onNotSupported(url);
            }

            @Override
            public void onGiveUp() {
                if (!active) {
                    return;
                }
                AppLogger.debug("FetchURLManager: onGiveUp");
                // Goes to giveUpListener, the callback from the most recent requestUrl, which may
                // differ from this request's callback.
                notifyGiveUp();

            }

            @Override
            public void onRetry() {
                if (!active) {
                    return;
                }

                // Starts the clock on the first retry so retryFetch can measure how long failures
                // have lasted.
                recordError();
                retryFetch(url, callback);
            }

            @Override
            public void onNotActivated() {
                AppLogger.debug("FetchURLManager: onNotActivated");
                callback.onNotActivated();
            }

            @Override
            public void onReady() {
                if (!active) {
                    return;
                }
                callback.onReady();
            }

            @Override
            public void onInvalidState() {
                AppLogger.debug("FetchURLManager: onInvalidState");
                callback.onInvalidState();
            }

            @Override
            public void onSuccess(String url, Communication response, List<Controller> controllerList) {
                if (!active) {
                    return;
                }
                AppLogger.debug("FetchURLManager: onSuccess:" + url);
                clearTimes();
                callback.onSuccess(url, response, controllerList);
            }

            @Override
            public void onGeneralError() {
                AppLogger.debug("FetchURLManager: onGeneralError");
                callback.onGeneralError();

            }
        });
    }

    private void retryFetch(final String url, final FetchCallback callback) {
        // Checked before active, so a timed-out manager still reports give-up after stop() or
        // pause().
        if (hasTimedOut()) {
            AppLogger.debug("We have waited too much time and weren't able to recover.. giving up..");
            clearTimes();
            notifyGiveUp();
            return;
        }

        if (!active) {
            return;
        }

        // The delay comes from ServerConfig.timeoutMs, not this manager's timeoutMs; the runnable
        // rechecks active because stop() does not remove it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                fetchUrl(url, callback);
            }
        }, ServerConfig.timeoutMs);

    }

    /**
     * The flag only silences logging; the result is the same either way.
     */
    private boolean isTimedOut(boolean commissioning) {

        if (errorTime == null && sameStatusTime == null) {
            return false;
        }
        Long t = System.currentTimeMillis();
        long e = 0;
        long s = 0;

        if (errorTime != null) {
            e = t - errorTime;
            if (!commissioning) {
                AppLogger.debug("Time elapsed since error occurred: " + e + " ms  (timeout after: " + timeoutMs + " ms)");
            }
        }

        if (sameStatusTime != null) {
            s = t - sameStatusTime;
            if (!commissioning) {
                AppLogger.debug("Time elapsed since we got same status: " + s + " ms  (timeout after: " + timeoutMs + " ms)");
            }
        }


        // The longer elapsed time decides: an error 125000 ms ago with timeoutMs 120000 gives
        // true, while exactly 120000 is still false.
        long err = Math.max(e, s);

        return err > timeoutMs;


    }


    public void requestUrl(String url, FetchCallback callback) {

        // A missing JWT is only logged; the fetch still goes ahead.
        if (TextUtils.isEmpty(TokenManager.getJwt())) {
            AppLogger.error("Failed fetching url: " + url + " -> JWT Token is missing.");
        }

        this.giveUpListener = callback;

        fetchUrl(url, callback);

    }

    public void start() {
        active = true;
    }

    /**
     * Same as stop(): a posted retry is not removed but sees active false and returns.
     */
    public void pause() {
        active = false;
    }


    public interface GiveUpListener {
        void onGiveUp();
    }

    public interface FetchErrorCallback extends FetchUrlManager.GiveUpListener {
        void onNotSupported(String url);

        void onRetry();

        void onGeneralError();

        void onNotActivated();

        void onInvalidState();
    }

    public interface FetchCallback extends FetchUrlManager.FetchErrorCallback {
        void onSuccess(String url, Communication response, List<Controller> controllerList);

        void onReady();
    }


}

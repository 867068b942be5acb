/*
 * Sends the app's commissioning requests to the device (identity, identity status, status,
 * keep-alive and communication) through ApiClient, decodes each body with the message's ADAPTER
 * and reports outcomes through small callback interfaces. Identity and status answers come from
 * the device-package PortiaManager and StatusTracker caches when present, and network results are
 * written back to them; reset clears both. Each request kind keeps one in-flight call, cancelling
 * the previous one, plus a failure counter that can force a background Wi-Fi disconnect before
 * Android 10. getPortiaUrl chains identity status, URL lookup and sometimes communication status
 * into one FetchCallback answer.
 */
package com.evnelio.setapp_lib;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.device.IdentityStatus;
import com.evnelio.setapp_lib.device.StatusTracker;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.ServerConfig;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.util.List;

import app.api.CallUtils;
import device.connection.Communication;
import device.connection.DeviceIdentity;
import device.connection.DeviceIdentityStatus;
import device.connection.KeepAlive;
import device.connection.Status2;
import app.device.Controller;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Used to manage all communication with Portia
 * <p/>
 * On finish, reset() should by called so the next Search will fetch new data.
 */
public class PortiaManager {
    private static PortiaManager instance;

    /**
     * Lazily creates the shared instance on first call; synchronized so two threads can't both see
     * null and build separate instances.
     */
    public synchronized static PortiaManager getInstance(){
        if(instance == null){
            instance = new PortiaManager();
        }
        return instance;
    }

    /**
     * setBaseUrl stores "" for empty input, but reset stores null, so getBaseUrl can return
     * either.
     */
    private String baseUrl = "";
    /**
     * Address the device is reached at: set from buildBaseUrl at construction and on reset, and
     * replaced by updateIpAddress when the Wi-Fi gateway changes.
     */
    private String ipAddress;
    /**
     * Starting a request of a kind cancels the call still held in its slot; the onFailure handlers
     * skip cancelled calls, so a superseded request reports nothing through them.
     */
    private Call<ResponseBody> identityCall;
    private Call<ResponseBody> keepAliveCall;
    private Call<ResponseBody> statusCall;
    private Call<ResponseBody> identityStatusCall;
    private Call<ResponseBody> communicationCall;
    /**
     * Consecutive-failure counters, one per request kind: each non-cancelled transport failure
     * increments its counter and a 2xx response with a body sets it back to 0. Before Android 10
     * the fourth failure in a row (count > 3) forces a background Wi-Fi disconnect and restarts
     * the count; e.g. failures 1–3 only report, failure 4 disconnects.
     */
    private int statusFailures;

    private int keepAliveFailures = 0;

    private int identityStatusFailures = 0;

    private int identityFailures = 0;

    /**
     * The address is computed once here; because getInstance keeps this object, later settings or
     * Wi-Fi changes reach ipAddress only through reset or updateIpAddress.
     */
    public PortiaManager() {
       ipAddress = buildBaseUrl();
    }

    // The server url suffix is only appended when the simulation server is used
    private static String buildBaseUrl() {
        // Simulation mode takes precedence: the configured simulation host is used with the HTTP
        // prefix even while the phone is on the device's Wi-Fi.
        if (AppSettings.getInstance().isSimulationServer()) {
            return ServerConfig.httpPrefix + AppSettings.getInstance().getSimulationServerUrl();
        }
        // Otherwise the device is the gateway of its own Wi-Fi; until the phone is on it, the
        // unusable any-address keeps the URL valid for Retrofit, and updateIpAddress replaces it.
        String gatewayAddress = WifiUtils.isConnectedToTargetWifi() ? WifiUtils.getGatewayAddress() : null;
        // The gateway value is returned as WifiUtils gives it, without adding httpPrefix.
        return gatewayAddress != null ? gatewayAddress : ServerConfig.httpPrefix + ServerConfig.anyAddress;
    }

    /**
     * Replaces ipAddress only when on the target Wi-Fi and not in simulation mode, and only with a
     * non-empty gateway that differs from the stored one. On a change it reinitialises the
     * ApiClient and returns true; every other path returns false. The keep-alive, identity-status
     * and status failure handlers call it.
     */
    public boolean updateIpAddress() {
        if (WifiUtils.isConnectedToTargetWifi() && !AppSettings.getInstance().isSimulationServer()) {
            String gatewayAddress = WifiUtils.getGatewayAddress();
            if (!TextUtils.isEmpty(gatewayAddress) && !TextUtils.equals(gatewayAddress, ipAddress)) {
                AppLogger.debug("Updating IP Address To: " + gatewayAddress);
                ipAddress = gatewayAddress;
                ApiClient.getInstance().initClient();
                return true;
            }
        }
        return false;
    }

    /**
     * Outcome of an identity check, chosen by dispatchIdentity and the cached path of
     * fetchIdentity; serial mismatch is tested before activation, so a device with another serial
     * is never reported as merely not activated.
     */
    public interface IdentityCallback extends ErrorCallback{
        void onSerialMismatch(DeviceIdentity identity);
        void onIdentityAccepted(DeviceIdentity identity);
        void onNotActivated(DeviceIdentity identity);
    }

    /**
     * Receives a single true/false verdict; keepAlive maps every response, including some error
     * codes, to one of the two.
     */
    public interface KeepAliveCallback {
        void onKeepAlive(boolean result);
    }

    /**
     * Same three-way verdict as IdentityCallback but for a Status2, decided with
     * StatusTracker.validate instead of the identity validity check.
     */
    public interface StatusCallback extends ErrorCallback{
        void onStatusAccepted(Status2 status);
        void onSerialMismatch(Status2 status);
        void onNotActivated(Status2 status);
    }

    /**
     * Decodes the whole body with the DeviceIdentity adapter; any exception (reading or malformed
     * bytes) is logged, sent to Crashlytics and turned into a null return, which fetchIdentity
     * treats as a general error. Appending "" makes a null exception message log as the text
     * "null".
     */
    private DeviceIdentity parseIdentity(ResponseBody body) {
        DeviceIdentity identity = null;
        try {
          identity = DeviceIdentity.ADAPTER.decode(body.bytes());
        } catch (Exception e) {
            String errorMessage = e.getMessage() + "";
            AppLogger.error(errorMessage);
            e.printStackTrace();
            Crashlytics.logException(new Exception(errorMessage));
        }
        return identity;
    }

    /**
     * Same decode-or-null pattern as parseIdentity; a null result makes keepAlive skip the serial
     * check and still report true.
     */
    private KeepAlive parseKeepAlive(ResponseBody body) {
        KeepAlive keepAlive = null;
        try {
            keepAlive = KeepAlive.ADAPTER.decode(body.bytes());
        } catch (Exception e) {
            String errorMessage = e.getMessage() + "";
            AppLogger.error(errorMessage);
            e.printStackTrace();
            Crashlytics.logException(new Exception(errorMessage));
        }
        return keepAlive;
    }

    /**
     * Stores the identity in the device-package cache before classifying it, so even a mismatched
     * or inactive identity becomes the cached one. Exactly one callback then fires: serial
     * mismatch first, then not activated, otherwise accepted. identity must not be null, since its
     * toString runs first.
     */
    public void dispatchIdentity(DeviceIdentity identity, IdentityCallback callback) {
        AppLogger.debug(identity.toString());
        com.evnelio.setapp_lib.device.PortiaManager.setIdentity(identity);
        if (!SetappCredentials.matchesCurrentSerial(identity.serialNumber)) callback.onSerialMismatch(identity);
        else if (!com.evnelio.setapp_lib.device.PortiaManager.isValid(identity)) callback.onNotActivated(identity);
        else callback.onIdentityAccepted(identity);
    }

    public String getIpAddress(){
        return this.ipAddress;
    }

    public String getBaseUrl(){
        return this.baseUrl;
    }

    /**
     * With a fresh device-package cache the cached initData is classified synchronously with the
     * same checks as dispatchIdentity, without storing it again; otherwise a getIdentity request
     * is sent and the callback fires asynchronously.
     */
    public void fetchIdentity(final IdentityCallback callback) {
        // fetch identity if not found in the identity cache..
        if (com.evnelio.setapp_lib.device.PortiaManager.isFresh()) {
            AppLogger.debug("Fetching Recent Identity..");
            if (!SetappCredentials.matchesCurrentSerial(com.evnelio.setapp_lib.device.PortiaManager.initData.serialNumber)){
                callback.onSerialMismatch(com.evnelio.setapp_lib.device.PortiaManager.initData);
            }
            else if (!com.evnelio.setapp_lib.device.PortiaManager.isValid(com.evnelio.setapp_lib.device.PortiaManager.initData)){
                callback.onNotActivated(com.evnelio.setapp_lib.device.PortiaManager.initData);
            }
            else{
                callback.onIdentityAccepted(com.evnelio.setapp_lib.device.PortiaManager.initData);
            }
        } else {
            AppLogger.debug("Calling getIdentity..");
            if (identityCall != null) {
                identityCall.cancel();
            }

            identityCall = ApiClient.getInstance().getCommissioningApi().getIdentity("2");
            identityCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!call.isCanceled()) {
                        AppLogger.debug("GetIdentity: onFailure -> " + t.getMessage());
                        identityFailures++;
                        // This path has no allowRecovery switch: before Android 10 the fourth
                        // consecutive identity failure always triggers a disconnect.
                        if (!WifiConnector.isAndroid10OrLater() && identityFailures > 3) {
                            AppLogger.debug("Too many consecutive GetIdentity Failures, we will try disconnecting in an attempt to recover..");
                            identityFailures = 0;
                            WifiUtils.disconnectInBackground();
                        }
                        // The failure is still reported after any recovery attempt has been
                        // started.
                        callback.onFailure2(t);
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Outcome mapping: 2xx with a decodable body goes to dispatchIdentity; 2xx
                    // with a null body or undecodable bytes gives onGeneralError; any other code
                    // gives onNotSuccessful(code).
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The counter resets as soon as a body arrives, even if that body then
                            // fails to decode.
                            identityFailures = 0;
                            DeviceIdentity identity = parseIdentity(response.body());
                            if (identity != null) {
                                dispatchIdentity(identity, callback);
                            } else {
                                callback.onGeneralError();
                            }
                        } else {
                            String errorMessage = "GetIdentity Invalid Response From Server. " + (response != null ? ("Message: " + response.message() + ", Code: " + response.code()) : "response is null ");
                            AppLogger.debug(errorMessage);
                            callback.onGeneralError();
                        }
                    } else {
                        AppLogger.debug("GetIdentity Not successful: " + response.code() + " ," + response.message());
                        callback.onNotSuccessful(response.code());
                    }
                }
            });
        }
    }

    /**
     * Reports once per call whether the device still answers. allowRecovery only gates the
     * background disconnect after repeated failures, and only before Android 10.
     */
    public void keepAlive(final KeepAliveCallback callback, final boolean allowRecovery) {
        AppLogger.debug("Calling keepAlive..");
        if (keepAliveCall != null) {
            keepAliveCall.cancel();
        }

        keepAliveCall = ApiClient.getInstance().getCommissioningApi().keepAlive();
        keepAliveCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    // After a transport failure the address is re-read from the gateway and, on
                    // Android 10+, NetworkBinder is asked to bind to the Wi-Fi network when still
                    // on the target Wi-Fi, before false is reported.
                    updateIpAddress();
                    if (WifiConnector.isAndroid10OrLater()) {
                        if (WifiUtils.isConnectedToTargetWifi()) {
                            NetworkBinder.getInstance().bindToWifiNetwork();
                        }
                    }

                    AppLogger.debug("KeepAlive: onFailure -> " + t.getMessage());
                    callback.onKeepAlive(false);

                    keepAliveFailures++;
                    if (!WifiConnector.isAndroid10OrLater()) {
                        if (keepAliveFailures > 3 && allowRecovery) {
                            AppLogger.debug("Too many consecutive KeepAlive Failures, we will try disconnecting in an attempt to recover..");
                            keepAliveFailures = 0;
                            WifiUtils.disconnectInBackground();
                        }
                    }
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // A 2xx reports false only when a body decodes and carries a serial that doesn't
                // match the current credentials; a missing or undecodable body still counts as
                // alive.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        keepAliveFailures = 0;
                        KeepAlive keepAlive = parseKeepAlive(response.body());
                        if (keepAlive != null) {
                            AppLogger.debug(keepAlive.toString());
                            if (!SetappCredentials.matchesCurrentSerial(keepAlive.serialNumber)) {
                                AppLogger.error("keepAlive: invalid serial number: " + keepAlive.serialNumber);
                                callback.onKeepAlive(false);
                                return;
                            }
                        }
                    }

                    callback.onKeepAlive(true);
                } else if(response.code() == 404){
                    AppLogger.debug("   KeepAlive doesn't exist, we will use status api");
                    fetchStatus(new StatusCallback() {
                        @Override
                        public void onStatusAccepted(Status2 status) {
                            callback.onKeepAlive(true);
                        }

                        @Override
                        public void onSerialMismatch(Status2 status) {
                            callback.onKeepAlive(false);
                        }

                        @Override
                        public void onNotActivated(Status2 status) {
                            callback.onKeepAlive(true);
                        }

                        @Override
                        public void onGeneralError() {
                            callback.onKeepAlive(true);
                        }

                        @Override
                        public void onNotSuccessful(int code) {
                            callback.onKeepAlive(code != 400);
                        }

                        @Override
                        public void onFailure2(Throwable t) {
                            callback.onKeepAlive(false);
                        }
                    }, allowRecovery);
                }else {
                    AppLogger.debug("KeepAlive Not successful: " + response.code() + " ," + response.message());
                    // Any other error code counts as alive except 400; e.g. 500 gives true, 400
                    // gives false.
                    callback.onKeepAlive(!(response.code() == 400));
                }
            }
        });

    }

    /**
     * Shared failure channels: onGeneralError for a 2xx without a usable body, onNotSuccessful for
     * a non-2xx code, onFailure2 for a transport failure that was not a cancellation.
     */
    public interface ErrorCallback {
        void onGeneralError();
        void onFailure2(Throwable t);
        void onNotSuccessful(int code);
    }


    public interface IdentityStatusCallback extends ErrorCallback{
        /**
         * Delivers the combined identity and status result of fetchIdentityStatus as one
         * IdentityStatus object.
         */
        void onIdentityStatus(IdentityStatus identityStatus);
        void onInvalidSerialNumber(String serialNumber);
    }

    public void fetchIdentityStatus(final IdentityStatusCallback callback) {
        // Enables recovery only before Android 10; the failure handler checks the version as well,
        // so on Android 10+ no disconnect happens either way.
        fetchIdentityStatus(callback, !WifiConnector.isAndroid10OrLater());
    }

    /**
     * Unlike fetchIdentity and fetchStatus, the cached path here does no serial or activation
     * check; it wraps the cached status and identity unclassified and returns synchronously.
     */
    public void fetchIdentityStatus(final IdentityStatusCallback callback, final boolean allowRecovery) {
        // fetch identity status if not found in the identity cache and StatusTracker..
        if (com.evnelio.setapp_lib.device.PortiaManager.isFresh() && StatusTracker.hasCache()) {
            AppLogger.debug("Fetching Recent Identity Status..");
            callback.onIdentityStatus(new IdentityStatus(StatusTracker.cachedStatus, com.evnelio.setapp_lib.device.PortiaManager.initData));
            return;

        } else {
            AppLogger.debug("Calling getIdentityStatus..");
            if (identityStatusCall != null) {
                identityStatusCall.cancel();
            }

            identityStatusCall = ApiClient.getInstance().getCommissioningApi().getDeviceIdentityStatus();

            identityStatusCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            identityStatusFailures = 0;
                            DeviceIdentityStatus status = parseIdentityStatus(response.body());
                            if (status != null) {
                                // A successful decode feeds both caches that fetchIdentity and
                                // fetchStatus read from, before the caller is notified.
                                com.evnelio.setapp_lib.device.PortiaManager.setIdentity(status.deviceIdentity);
                                StatusTracker.cache(status.deviceStatus);
                                callback.onIdentityStatus(new IdentityStatus(status));
                            } else {
                                callback.onGeneralError();
                            }
                        } else {
                            String errorMessage = "GetIdentityStatus Invalid Response From Server. " + (response != null ? ("Message: " + response.message() + ", Code: " + response.code()) : "response is null ");
                            AppLogger.debug(errorMessage);
                            callback.onGeneralError();
                        }
                    } else if(response.code() == 404){
                        AppLogger.debug("   GetIdentityStatus doesn't exist, we will use old status,identity apis");
                        // A 404 marks a device without the combined endpoint; DataLoader is handed
                        // the same callback to serve the request another way.
                        new DataLoader().loadData(callback);
                    }else {
                        AppLogger.debug("GetIdentityStatus Not successful: " + response.code() + " ," + response.message());
                        callback.onNotSuccessful(response.code());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!call.isCanceled()) {
                        AppLogger.debug("GetIdentityStatus: onFailure -> " + t.getMessage());
                        updateIpAddress();
                        identityStatusFailures++;
                        if (!WifiConnector.isAndroid10OrLater()) {
                            if (identityStatusFailures > 3 && allowRecovery) {
                                AppLogger.debug("Too many consecutive GetIdentityStatus Failures, we will try disconnecting in an attempt to recover..");
                                identityStatusFailures = 0;
                                WifiUtils.disconnectInBackground();
                            }
                        }

                        callback.onFailure2(t);
                    }
                }
            });
        }

    }

    /**
     * Decode-or-null like parseIdentity; a null result leads to onGeneralError in
     * fetchIdentityStatus.
     */
    private DeviceIdentityStatus parseIdentityStatus(ResponseBody body) {
        DeviceIdentityStatus status = null;
        try {
            status = DeviceIdentityStatus.ADAPTER.decode(body.bytes());
        } catch (Exception e) {
            String errorMessage = e.getMessage() + "";
            AppLogger.error(errorMessage);
            e.printStackTrace();
            Crashlytics.logException(new Exception(errorMessage));
        }
        return status;
    }

    public void fetchStatus(final StatusCallback callback) {
        fetchStatus(callback, !WifiConnector.isAndroid10OrLater());
    }

    /**
     * Answers from StatusTracker's cached Status2 when present, otherwise requests getStatus. Both
     * paths classify the status the same way: serial mismatch first, then StatusTracker.validate,
     * otherwise accepted.
     */
    public void fetchStatus(final StatusCallback callback, final boolean allowRecovery) {

        // fetch status if not found in StatusTracker..
        if (StatusTracker.hasCache()) {
            AppLogger.debug("Fetching Recent Status..");
            if (!SetappCredentials.matchesCurrentSerial(StatusTracker.cachedStatus.serialNumber)) {
                callback.onSerialMismatch(StatusTracker.cachedStatus);
            } else if (!StatusTracker.validate(StatusTracker.cachedStatus)) {
                callback.onNotActivated(StatusTracker.cachedStatus);
            } else {
                callback.onStatusAccepted(StatusTracker.cachedStatus);
            }
        } else {
            AppLogger.debug("Calling getStatus..");
            if (statusCall != null) {
                statusCall.cancel();
            }

            statusCall = ApiClient.getInstance().getCommissioningApi().getStatus();
            statusCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            statusFailures = 0;
                            try {
                                Status2 status = Status2.ADAPTER.decode(response.body().bytes());
                                // Cached before it is classified, so a mismatched or inactive
                                // status is also what the next cached call classifies.
                                StatusTracker.cache(status);
                                if (!SetappCredentials.matchesCurrentSerial(status.serialNumber)) {
                                    callback.onSerialMismatch(status);
                                } else if (!StatusTracker.validate(status)) {
                                    callback.onNotActivated(status);
                                } else {
                                    callback.onStatusAccepted(status);
                                }
                            } catch (Exception e) {
                                String errorMessage = e.getMessage()+"";
                                AppLogger.error(errorMessage);
                                e.printStackTrace();
                                Crashlytics.logException(new Exception(errorMessage));
                                callback.onGeneralError();
                            }

                        } else {
                            String errorMessage = "getStatus Invalid Response From Server. " + (response != null ? ("Message: " + response.message() + ", Code: " + response.code()) : "response is null ");
                            AppLogger.debug(errorMessage);
                            callback.onGeneralError();
                        }
                    } else {
                        AppLogger.debug("getStatus Not successful: " + response.code() + " ," + response.message());
                        callback.onNotSuccessful(response.code());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!call.isCanceled()) {
                        AppLogger.debug("getStatus: onFailure -> " + t.getMessage());
                        updateIpAddress();
                        statusFailures++;
                        if (!WifiConnector.isAndroid10OrLater()) {
                            if (statusFailures > 3 && allowRecovery) {
                                AppLogger.debug("Too many consecutive GetStatus Failures, we will try disconnecting in an attempt to recover..");
                                statusFailures = 0;
                                WifiUtils.disconnectInBackground();
                            }
                        }

                        callback.onFailure2(t);
                    }
                }
            });
        }
    }

    public void setBaseUrl(String baseUrl) {
        // Null and empty input are both stored as "".
        this.baseUrl = TextUtils.isEmpty(baseUrl) ? "" : baseUrl;
    }

    /**
     * Resolves the URL stored under urlKey once the device is idle and activated, turning
     * identity-status outcomes into FetchCallback answers: a missing state or identity object
     * gives onGeneralError, a state other than IDLE gives onInvalidState, an inactive identity
     * gives onNotActivated, and a key with no URL gives onNotSupported carrying the VIEW_ONLY URL.
     */
    public void getPortiaUrl(final String urlKey, final FetchUrlManager.FetchCallback callback) {
        AppLogger.debug("PortiaManager: getURL called for: " + urlKey);

        fetchIdentityStatus(new IdentityStatusCallback() {
            @Override
            public void onIdentityStatus(IdentityStatus result) {

                AppLogger.debug("IdentityStatus: onResponse: " + result.toString());

                StatusTracker.StateSnapshot state = result.qrIdentity.getStateSnapshot();
                if (state == null || state.state == null) {
                    AppLogger.debug("IdentityStatus: Invalid status object");
                    callback.onGeneralError();
                } else if (state.state != StatusTracker.InstallState.IDLE) {
                    AppLogger.debug("IdentityStatus: onInvalidState: " + state.toString());
                    callback.onInvalidState();
                } else {
                    com.evnelio.setapp_lib.device.PortiaManager.IdentityObject identityObject = result.portiaManager.getIdentityObject();
                    if (identityObject == null) {
                        AppLogger.debug("IdentityStatus: Invalid identity object");
                        callback.onGeneralError();
                    } else if (!identityObject.valid) {
                        AppLogger.debug("IdentityStatus: Portia is not activated.");
                        callback.onNotActivated();
                    } else {
                        String url = com.evnelio.setapp_lib.device.PortiaManager.fetchUrl(urlKey);
                        AppLogger.debug("IdentityStatus: Identity Url Returned For: " + urlKey + "" + url);

                        if (TextUtils.isEmpty(url)) {
                            String url2 = com.evnelio.setapp_lib.device.PortiaManager.fetchUrl("VIEW_ONLY");
                            callback.onNotSupported(url2);

                        } else {
                            // These two keys also need the device's communication status, fetched
                            // before success is reported; other keys succeed at once with a null
                            // status.
                            if ("HOME_OWNER_COMMUNICATION_URL".equalsIgnoreCase(urlKey) || "HOME_OWNER_EV".equalsIgnoreCase(urlKey)) {
                                notifyCommunicationUrl(callback, url, identityObject.devices);

                            } else {
                                callback.onSuccess(url, null, identityObject.devices);
                            }
                        }
                    }
                }

            }

            @Override
            public void onInvalidSerialNumber(String serialNumber) {
                AppLogger.debug("PortiaManager: OnInvalidSerialNumber: " + serialNumber);
                callback.onGeneralError();
            }

            @Override
            public void onGeneralError() {
                AppLogger.debug("PortiaManager: onGeneralError");
                callback.onGeneralError();
            }

            @Override
            public void onNotSuccessful(int code) {
                AppLogger.debug("PortiaManager: onNotSuccessful");
                // A non-2xx code is treated as temporary and turned into a retry request.
                callback.onRetry();
            }

            @Override
            public void onFailure2(Throwable t) {
                // A transport failure while off the device's Wi-Fi is reported as onGiveUp; while
                // still on it, as onRetry.
                if(!WifiUtils.isConnectedToTargetWifi()){
                    AppLogger.debug("PortiaManager: onNotConnected");
                    callback.onGiveUp();
                }else {
                    AppLogger.debug("PortiaManager: onFailure");
                    callback.onRetry();
                }
            }
        });
    }

    /**
     * Completes a URL lookup by fetching the communication status with no retries and passing it
     * to onSuccess with the URL and devices; an unusable body gives onGeneralError, while non-2xx
     * codes and transport failures ask for a retry.
     */
    private void notifyCommunicationUrl(final FetchUrlManager.FetchCallback callback, final String finalUrl, final List<Controller> devices) {
        getInstance().fetchCommunicationStatus(new CommunicationCallback() {
            @Override
            public void onCommunicationStatus(Communication status) {
                AppLogger.debug("PortiaManager: onCommunicationStatus onFinished");
                callback.onSuccess(finalUrl, status, devices);

            }

            @Override
            public void onGeneralError() {
                AppLogger.debug("PortiaManager: onCommunicationStatus Error");
                callback.onGeneralError();


            }

            @Override
            public void onNotSuccessful(int code) {
                AppLogger.debug("PortiaManager: onCommunicationStatus NotSuccessful");
                callback.onRetry();


            }

            @Override
            public void onFailure2(Throwable t) {
                AppLogger.debug("PortiaManager: onCommunicationStatus Failure");
                callback.onRetry();

            }
        });
    }


    public interface CommunicationCallback extends ErrorCallback{
        void onCommunicationStatus(Communication status);
    }

    public void fetchCommunicationStatus(final CommunicationCallback callback) {
        fetchCommunicationStatus(callback, 0);
    }

    /**
     * Cancels any pending communication request and sends a new one through
     * CallUtils.enqueueWithRetry with the given retry count; the one-argument overload passes 0.
     */
    public void fetchCommunicationStatus(final CommunicationCallback callback, int retries) {
        AppLogger.debug("Calling getCommunicationStatus..");
        if (communicationCall != null) {
            communicationCall.cancel();
        }

        communicationCall = ApiClient.getInstance().getCommissioningApi().getCommunication();


        CallUtils.enqueueWithRetry(communicationCall, retries, new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    AppLogger.debug("getCommunicationStatus: onFailure -> " + t.getMessage());
                    callback.onFailure2(t);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Communication communication = Communication.ADAPTER.decode(response.body().bytes());
                            if(communication !=null){
                                AppLogger.debug(communication.toString());
                            }

                            AppLogger.debug("getCommunicationStatus successful." );
                            callback.onCommunicationStatus(communication);

                        } catch (Exception e) {
                            String errorMessage = e.getMessage()+"";
                            AppLogger.error(errorMessage);
                            e.printStackTrace();
                            Crashlytics.logException(new Exception(errorMessage));
                            callback.onGeneralError();
                        }

                    } else {
                        String errorMessage = "getCommunicationStatus Invalid Response From Server. "+(response!=null ? ("Message: "+response.message()+", Code: "+response.code()) : "response is null ");
                        AppLogger.debug(errorMessage);
                        callback.onGeneralError();
                    }
                } else {
                    AppLogger.debug("getCommunicationStatus Not successful: " + response.code() + " ," + response.message());
                    callback.onNotSuccessful(response.code());
                }
            }
        });
    }

    /**
     * Clears the status cache and the device-package identity cache so the next fetch of each goes
     * to the network, sets baseUrl to null until setBaseUrl is called, and recomputes ipAddress
     * from the current settings and Wi-Fi.
     */
    public void reset(){
        StatusTracker.clearCache();
        com.evnelio.setapp_lib.device.PortiaManager.reset();
        baseUrl = null;
        ipAddress = buildBaseUrl();
    }
}

/*
 * Fetches a device status and then the device identity through two chained asynchronous
 * PortiaManager calls, and reports one combined result to the IdentityStatusCallback. The identity
 * request starts only after the status is accepted or reported as not activated. A serial mismatch
 * at either stage ends the chain with that serial number, or null when nothing came back.
 * Status-stage errors pass straight through.
 */
package com.evnelio.setapp_lib;

import com.evnelio.setapp_lib.device.IdentityStatus;

import device.connection.DeviceIdentity;
import device.connection.Status2;

public class DataLoader {

    public void loadData(PortiaManager.IdentityStatusCallback callback) {

        PortiaManager.getInstance().fetchStatus(new PortiaManager.StatusCallback() {

            @Override
            public void onStatusAccepted(Status2 status) {
                this.loadIdentity(status, callback);
            }

            @Override
            public void onSerialMismatch(Status2 status) {
                callback.onInvalidSerialNumber(status != null ? status.serialNumber : null);
            }

            @Override
            public void onNotActivated(Status2 status) {
                // Not activated is treated like accepted: the identity is still fetched and paired
                // with this status.
                loadIdentity(status, callback);
            }

            @Override
            public void onGeneralError() {
                callback.onGeneralError();
            }

            @Override
            public void onNotSuccessful(int code) {
                callback.onNotSuccessful(code);
            }

            @Override
            public void onFailure2(Throwable t) {
                callback.onFailure2(t);
            }

            // Status is captured here so the identity results below can pair it with whatever
            // identity arrives.
            private void loadIdentity(Status2 status, PortiaManager.IdentityStatusCallback callback) {

                PortiaManager.getInstance().fetchIdentity(new PortiaManager.IdentityCallback() {

                    @Override
                    public void onIdentityAccepted(DeviceIdentity identity) {
                        callback.onIdentityStatus(new IdentityStatus(status, identity));
                    }

                    @Override
                    public void onSerialMismatch(DeviceIdentity identity) {
                        callback.onInvalidSerialNumber(identity != null ? identity.serialNumber : null);
                    }

                    @Override
                    public void onNotActivated(DeviceIdentity identity) {
                        callback.onIdentityStatus(new IdentityStatus(status, identity));
                    }

                    @Override
                    public void onGeneralError() {
                        callback.onGeneralError();
                    }

                    @Override
                    public void onNotSuccessful(int code) {
                        // A non-success code here, like a thrown failure below, is not reported as
                        // an error; the caller gets the status with a null identity.
                        callback.onIdentityStatus(new IdentityStatus(status, null));
                    }

                    @Override
                    public void onFailure2(Throwable t) {
                        callback.onIdentityStatus(new IdentityStatus(status, null));
                    }
                });
            }
        });
    }
}

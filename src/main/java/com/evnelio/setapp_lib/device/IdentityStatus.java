/*
 * Pairs a status tracker with a PortiaManager for one device identity. The first constructor
 * splits a DeviceIdentityStatus into its status and identity, passing null to both when the whole
 * object is null; the second takes the two parts directly. toString joins both descriptions on
 * separate lines.
 */
package com.evnelio.setapp_lib.device;

import device.connection.DeviceIdentity;
import device.connection.DeviceIdentityStatus;
import device.connection.Status2;

public class IdentityStatus {
    public StatusTracker qrIdentity;
    public PortiaManager portiaManager;

    public IdentityStatus(DeviceIdentityStatus deviceIdentityStatus) {
        Status2 status = null;
        DeviceIdentity deviceIdentity = null;

        if (deviceIdentityStatus != null) {
            status = deviceIdentityStatus.deviceStatus;
            deviceIdentity = deviceIdentityStatus.deviceIdentity;
        }
        qrIdentity = new StatusTracker(status);
        portiaManager = new PortiaManager(deviceIdentity);
    }

    @Override
    public String toString() {
        return "IdentityStatus:\n" +
                qrIdentity.toString() +
                "\n" +
                portiaManager.toString();
    }

    public IdentityStatus(Status2 qrstatus, DeviceIdentity tidStatus) {
        this.qrIdentity = new StatusTracker(qrstatus);
        this.portiaManager = new PortiaManager(tidStatus);
    }
}

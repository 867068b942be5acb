/*
 * Wraps a FirmwareInfo and derives from it a device type and three numeric version codes, caching
 * each in a field so parsing runs once. The constructor fills that cache through the lazy getters,
 * and equals and hashCode then work on the cached values. Sorting uses only the device type's enum
 * position, while equality also needs matching versions and firmware, plus hardware id and
 * manufacturer for battery types.
 */
package com.evnelio.setapp_lib.device;

import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.io.Serializable;

public class DeviceRecord implements Comparable<DeviceRecord>, Serializable {
    private FirmwareInfo firmware;
    private DeviceType deviceType = null;
    private Long versionCode;
    private Long maxVersionCode;
    private Long minVersionCode;

    /**
     * Calling the getters here stores the parsed values, so later equals and hashCode calls see
     * them without reparsing.
     */
    public DeviceRecord(FirmwareInfo info) {
        firmware = info;
        deviceType = getDeviceType();
        versionCode = getVersionCode();
        maxVersionCode = getMaxVersionCode();
        minVersionCode = getMinVersionCode();

        if (info != null) {
            info.isMandatory();
        }
    }

    @Override
    public int compareTo(DeviceRecord other) {
        if (this.getDeviceType().ordinal() > other.getDeviceType().ordinal()) {
            return 1;
        }
        else if (this.getDeviceType().ordinal() < other.getDeviceType().ordinal()) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // A null type, version code or firmware on this record makes the result false.
        boolean equals = false;
        if (o != null && o instanceof DeviceRecord) {
            if (deviceType != null) {
                DeviceRecord other = (DeviceRecord) o;
                equals = deviceType.equals(other.deviceType) &&
                        versionCode != null && versionCode.equals(other.versionCode) &&
                        maxVersionCode != null && maxVersionCode.equals(other.maxVersionCode) &&
                        minVersionCode != null && minVersionCode.equals(other.minVersionCode) &&
                        firmware != null && firmware.equals(other.firmware);
            }

            // For BATTERY, LG_DCDC and LG_BMS, the other record must also be a battery type with
            // the same hardware id and manufacturer, ignoring case.
            if (equals && DeviceType.isBatteryType(getDeviceType())) {
                DeviceRecord other = (DeviceRecord) o;
                equals = (DeviceType.isBatteryType(other.getDeviceType()) &&
                        getHardwareId().equalsIgnoreCase(other.getHardwareId()) &&
                        getManufacturer().equalsIgnoreCase(other.getManufacturer()));
            }

        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes only the type and the three version codes; firmware is left out, which stays
        // consistent with equals because equal records share all four values.
        int result = deviceType != null ? deviceType.hashCode() : 0;
        result = 31 * result + (versionCode != null ? versionCode.hashCode() : 0);
        result = 31 * result + (maxVersionCode != null ? maxVersionCode.hashCode() : 0);
        result = 31 * result + (minVersionCode != null ? minVersionCode.hashCode() : 0);
        return result;
    }

    public String getHardwareId() {
        return firmware.getHardwareId();
    }

    public String getManufacturer() {
        return firmware.getManufacturer();
    }

    public Long getMaxVersionCode() {
        // Each getter keeps a non-null result; a null from WifiUtils.versionStringToLong is
        // recomputed on the next call.
        if (maxVersionCode == null) {
            maxVersionCode = WifiUtils.versionStringToLong(firmware.getMaxVersion());
        }
        return maxVersionCode;
    }
    public Long getMinVersionCode() {
        if (minVersionCode == null) {
            minVersionCode = WifiUtils.versionStringToLong(firmware.getMinVersion());
        }
        return minVersionCode;
    }

    public DeviceType getDeviceType() {
        if (deviceType == null) {
            deviceType = DeviceType.parse(firmware.getType());
        }
        return deviceType;
    }

    public Long getVersionCode() {
        if (versionCode == null) {
            versionCode = WifiUtils.versionStringToLong(firmware.getVersion());
        }
        return versionCode;
    }
}

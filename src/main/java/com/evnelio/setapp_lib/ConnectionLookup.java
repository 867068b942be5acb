/*
 * Finds the first non-null Controller in a list whose deviceType is the given one, and returns
 * either its url or its version.
 */
package com.evnelio.setapp_lib;

import app.device.Controller;
import app.device.DeviceType;
import app.device.Version;

import java.util.List;

/**
 * This class is used to find the item in the list of devices which has the required deviceType.
 */
public class ConnectionLookup {
    /**
     * Null arguments or no match give null; null list entries are skipped, and deviceType is
     * compared with ==, so only the identical instance matches.
     */
    public static String findUrl(DeviceType deviceType, List<Controller> devices) {
        if(deviceType==null || devices == null ){
            return null;
        }

        for(Controller device :devices){
            if(device!=null && device.deviceType == deviceType){
                return device.url;
            }
        }

        return null;
    }

    public static Version findItem(DeviceType deviceType, List<Controller> devices) {
        if(deviceType==null || devices == null ){
            return null;
        }

        for(Controller device :devices){
            if(device!=null && device.deviceType == deviceType){
                return device.version;
            }
        }

        return null;
    }
}

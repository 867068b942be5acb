/*
 * A class with no fields whose only member is a no-argument constructor.
 */
package com.evnelio.setapp_lib.device;

import java.util.HashMap;

public class CacheHolder {
    public CacheHolder() {
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
    }
}

/*
 * Declares a single callback that receives one ApplianceSession.
 */
package com.evnelio.homeautomation.activities;

import com.evnelio.common.models.selreRo.ApplianceSession;

public interface ApplianceSessionListener {
    void onApplianceSession(ApplianceSession session);
}

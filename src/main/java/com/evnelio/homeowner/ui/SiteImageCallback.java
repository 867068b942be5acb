/*
 * Receives a loaded site image file.
 */
package com.evnelio.homeowner.ui;

import java.io.File;

public interface SiteImageCallback {
    void onSiteImageLoaded(File file);
}

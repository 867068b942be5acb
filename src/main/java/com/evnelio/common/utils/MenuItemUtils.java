/*
 * Sets a menu item's accessibility content description only on API 26 and above and skips null
 * items.
 */
package com.evnelio.common.utils;

import android.os.Build;
import android.view.MenuItem;

public class MenuItemUtils {

    public static void setContentDescriptionIfSupported(MenuItem item, String contentDescription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && item != null) {
            item.setContentDescription(contentDescription);
        }
    }
}

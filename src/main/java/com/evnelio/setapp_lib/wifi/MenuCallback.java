package com.evnelio.setapp_lib.wifi;

import android.view.Menu;
import android.view.MenuItem;

import java.io.Serializable;

/**
 * Used for handling the menu options of an activity.
 */
public interface MenuCallback extends Serializable {

    /**
     * This is implemented by the object handling the menu resources.
     */
    boolean onMenuItemSelected(MenuItem menuItem);

    /**
     * This is the menu that should be returned in the onCreateOptionsMenu function
     */
    Menu getMenu();

    /**
     * Stores the menu handled by this callback.
     */
    void setMenu(Menu menu);

    /**
     * Layout of the menu
     */
    int getMenuLayout();
}

/*
 * Callback reporting an action on a view with its type, x and y position and a selected index.
 */
package com.evnelio.common.utils;

import android.view.View;

public interface ViewActionListener
{
	public void onViewAction(View v, int actionType, float x, float y, int selectedIndex);
}

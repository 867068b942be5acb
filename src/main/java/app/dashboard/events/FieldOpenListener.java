/*
 * Declares one callback that receives an activity, a field, two flags and a page index.
 */
package app.dashboard.events;

import android.app.Activity;

import com.evnelio.common.models.SolarField;

public interface FieldOpenListener {
    void showField(Activity activity, SolarField field, boolean forceShowContactInstaller, boolean isBackgroundAction, int selectedPage);
}

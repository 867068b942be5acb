/*
 * Callbacks for selecting one view or several views and for touches on an item's view.
 */
package app.layout.builders;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public interface SelectionListener {
    void onItemSelected(View view, int position);
    void onItemsSelected(List<View> views, int position);
    void onItemTouched(View view, int i, MotionEvent event);
}

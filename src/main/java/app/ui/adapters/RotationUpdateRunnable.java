/*
 * On the UI thread, sets the row's direction arrow to 0 when the move went down the list and to
 * 180 otherwise, then clears the adapter's busy flag.
 */
package app.ui.adapters;

import android.view.View;

import app.resources.ViewIds;

class RotationUpdateRunnable implements Runnable {

    final RotationTimerTask task;

    RotationUpdateRunnable(RotationTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        View view = task.holder.itemView.findViewById(ViewIds.device_direction_image_view);
        view.setRotation(task.fromPosition < task.toPosition ? 0 : 180);
        task.adapter.busy = false;
    }
}

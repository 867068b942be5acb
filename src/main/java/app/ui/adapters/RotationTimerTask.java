/*
 * Runs on a java.util.Timer thread after the battery-move delay and hands the stored move
 * positions to the UI thread as a RotationUpdateRunnable.
 */
package app.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimerTask;

class RotationTimerTask extends TimerTask {

    final RecyclerView.ViewHolder holder;
    final int fromPosition;
    final int toPosition;
    final PriorityAdapter adapter;

    RotationTimerTask(PriorityAdapter adapter, RecyclerView.ViewHolder holder,
                      int fromPosition, int toPosition) {
        this.adapter = adapter;
        this.holder = holder;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    @Override
    public void run() {
        // If the activity is null, nothing runs, and busy stays set.
        if (adapter.activity != null) {
            adapter.activity.runOnUiThread(new RotationUpdateRunnable(this));
        }
    }
}

package app.swipe;

/**
 * Told the new adapter position of a row the user dragged.
 */
public interface PositionCallback {
    void onPositionChanged(int position);
}

/*
 * Paired callbacks signalling when an activity begins and when it ends.
 */
package app.layout.builders;

public interface StateListener {
    void onStart();
    void onEnd();
}

/*
 * Declares one no-argument callback, onStateChanged, to signal a state change.
 */
package app.api;

public interface StateListener {

    public void onStateChanged();

}

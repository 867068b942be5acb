/*
 * Base for view holders that must render and may react to start and stop.
 */
package com.evnelio.common.views;

public abstract class BaseViewHolder implements ViewMarker {

    public abstract void render();

    public void onStart() {
    }

    public void onStop() {
    }
}

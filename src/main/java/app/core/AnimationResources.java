/*
 * Exposes the fade_in animation resource id from the generated R class.
 */
package app.core;

/**
 * Animation resource ids.
 */
public final class AnimationResources {

    public static final int fade_in = com.evnelio.homeowner.R.anim.fade_in;

    private AnimationResources() {
    }
}

package app.modules.home;

/**
 * Animation resources of the home-automation screens.
 */
public final class AnimRes {
    public static final int rotate_around_center_point = com.evnelio.homeowner.R.anim.rotate_around_center_point;

    private AnimRes() {
    }
}

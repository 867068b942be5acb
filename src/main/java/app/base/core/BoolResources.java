package app.base.core;

/**
 * Boolean resource ids.
 */
public final class BoolResources {

    /**
     * true on screens of at least 600dp smallest width (values-sw600dp).
     */
    public static final int isTablet = com.evnelio.homeowner.R.bool.isTablet;

    private BoolResources() {
    }
}

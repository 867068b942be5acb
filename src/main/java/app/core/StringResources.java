package app.core;

/**
 * Style resource ids (the tooltip builder takes a style id).
 */
public final class StringResources {

    /**
     * Style of the billing-cycle tooltip on the energy graph.
     */
    public static final int billingCycleToolTip = com.evnelio.homeowner.R.style.billingCycleToolTip;

    private StringResources() {
    }
}

package app.selrero;

/**
 * The data-binding property ids SelreRoBindingImpl uses. They are the ids of app.core.common.BR,
 * which SelreRo notifies with, so a change SelreRo reports reaches the binding's matching case.
 */
public final class BR {
    public static final int _all = app.core.common.BR._all;
    public static final int charger = app.core.common.BR.charger;
    public static final int scheduleTitle = app.core.common.BR.scheduleTitle;
    public static final int sessionActive = app.core.common.BR.sessionActive;
    public static final int sessionDuration = app.core.common.BR.sessionDuration;
    public static final int sessionEnergy = app.core.common.BR.sessionEnergy;
    public static final int sessionDistance = app.core.common.BR.sessionDistance;

    private BR() {
    }
}

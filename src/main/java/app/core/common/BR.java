package app.core.common;

/**
 * Data-binding property ids, one per bindable property, as the data-binding compiler would
 * generate them: _all is 0 and the others follow in alphabetical order. app.selrero.BR takes its
 * values from here, so both name a property by the same id.
 */
public final class BR {
    public static final int _all = 0;
    public static final int charger = 1;
    public static final int scheduleInfo = 2;
    public static final int scheduleTitle = 3;
    public static final int sessionActive = 4;
    public static final int sessionDistance = 5;
    public static final int sessionDuration = 6;
    public static final int sessionEnergy = 7;
    public static final int status = 8;
    public static final int subStatus = 9;

    private BR() {
    }
}

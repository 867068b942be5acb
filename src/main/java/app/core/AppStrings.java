package app.core;

/**
 * String resource ids used outside generated-R code.
 */
public final class AppStrings {

    /**
     * Shown when there is no network connection.
     */
    public static final int lbl_err_no_connection = com.evnelio.homeowner.R.string.lbl_err_no_connection;

    private AppStrings() {
    }
}

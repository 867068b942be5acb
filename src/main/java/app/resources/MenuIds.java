/*
 * Holds integer identifiers for menu resources as compile-time constants that other code refers to
 * by field name.
 */
package app.resources;

public final class MenuIds {
    public static final int menu_ev_charger_sa = 2131689473;
    public static final int menu_ev_charger_scanning_activation = 2131689474;
    public static final int menu_ev_history = 2131689475;
    public static final int menu_load_control = 2131689479;
    public static final int menu_signup_scan = 2131689482;
}

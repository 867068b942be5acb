package app.core;

/**
 * Resource ids of the state and country arrays
 */
public final class StateArrayIds {

    /**
     * Australian state codes
     */
    public static final int austrialian_state_codes = 2130903040;

    /**
     * Australian state names
     */
    public static final int austrialian_state_names = 2130903041;

    /**
     * Canadian state codes
     */
    public static final int canadian_state_codes = 2130903042;

    /**
     * Canadian state names
     */
    public static final int canadian_state_names = 2130903043;

    /**
     * Country codes
     */
    public static final int countries_codes = 2130903044;

    /**
     * Country names
     */
    public static final int countries_names = 2130903045;

    /**
     * American state codes
     */
    public static final int usa_state_codes = 2130903046;

    /**
     * American state names
     */
    public static final int usa_state_names = 2130903047;
}

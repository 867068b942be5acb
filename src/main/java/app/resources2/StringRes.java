package app.resources2;

/** String resource identifiers, from the generated R. */
public final class StringRes {

    public static final int image_url = com.evnelio.homeowner.R.string.image_url;
}

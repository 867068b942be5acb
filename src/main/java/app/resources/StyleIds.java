package app.resources;

/** Style resource identifiers, from the generated R. */
public final class StyleIds {

    public static final int DialogTheme = com.evnelio.homeowner.R.style.DialogTheme;
    public static final int TextInputLayout_CorrectAppearance = com.evnelio.homeowner.R.style.TextInputLayout_CorrectAppearance;
    public static final int TextInputLayout_ErrorAppearance = com.evnelio.homeowner.R.style.TextInputLayout_ErrorAppearance;
    public static final int scaleAlphaAnimation = com.evnelio.homeowner.R.style.scaleAlphaAnimation;
    public static final int scaleDialogAnimation = com.evnelio.homeowner.R.style.scaleDialogAnimation;
}

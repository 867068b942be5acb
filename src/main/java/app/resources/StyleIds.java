package app.resources;

import com.evnelio.homeowner.R;

/**
 * Style resources the home-automation screens read: dialog theme, text-field message looks,
 * tooltip look and dialog window animations.
 */
public final class StyleIds {
    public static final int DialogTheme = R.style.DialogTheme;
    public static final int TextInputLayout_ErrorAppearance = R.style.TextInputLayout_ErrorAppearance;
    public static final int TextInputLayout_CorrectAppearance = R.style.TextInputLayout_CorrectAppearance;
    public static final int loadControlToolTip = R.style.loadControlToolTip;
    public static final int scaleAlphaAnimation = R.style.scaleAlphaAnimation;
    public static final int scaleDialogAnimation = R.style.scaleDialogAnimation;

    private StyleIds() {
    }
}

package com.evnelio.common.utils;

import android.content.Context;

/**
 * Reports an error the user can't act on (the screen goes on): it is written to the app's log,
 * named after the screen it came from.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void reportError(Context context, String message) {
        AppLogger.error(context.getClass().getSimpleName() + ": " + message);
    }
}

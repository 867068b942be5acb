package com.evnelio.homeowner.menu;

/**
 * Callback that hands a single boolean result to its caller.
 */
public interface BooleanResultListener {
    void onResult(boolean value);
}

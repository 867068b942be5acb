package com.evnelio.common.utils;

/**
 * Callback without arguments.
 */
public interface Callback2 {
    /**
     * Signals completion; no result is passed.
     */
    void onComplete();
}

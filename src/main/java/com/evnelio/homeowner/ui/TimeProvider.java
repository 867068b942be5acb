/*
 * Supplies a time in milliseconds through one method.
 */
package com.evnelio.homeowner.ui;

public interface TimeProvider {
    long getTimeMillis();
}

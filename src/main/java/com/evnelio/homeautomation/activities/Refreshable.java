/*
 * Declares one no-argument, no-result method that implementers run on request.
 */
package com.evnelio.homeautomation.activities;

public interface Refreshable {
    void refresh();
}

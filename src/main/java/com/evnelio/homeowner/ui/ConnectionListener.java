/*
 * Single callback for when a connection has been made.
 */
package com.evnelio.homeowner.ui;

public interface ConnectionListener {
    void onConnected();
}

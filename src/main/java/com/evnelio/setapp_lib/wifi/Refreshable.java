/*
 * Callback contract with one method, refresh, invoked by its caller.
 */
package com.evnelio.setapp_lib.wifi;

public interface Refreshable {

    void refresh();
}

/*
 * Callback that ConnectivityMonitor calls on each registered listener when the network comes back.
 */
package com.evnelio.common.utils;

public interface ConnectivityListener
{
	public void onConnected();
}

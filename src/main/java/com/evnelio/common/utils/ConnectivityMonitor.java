/*
 * Tells registered listeners when the device regains a network connection, using a connectivity
 * broadcast receiver owned by a single shared instance. The receiver is registered when the first
 * listener is added and unregistered when the last one is removed. A static flag lets each loss
 * and return of the network fire at most one round of notifications.
 */
package com.evnelio.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.AppSession;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor
{
	private static ConnectivityMonitor instance = null;

	protected List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();

	/**
	 * True until a broadcast with an active network is handled, and set back to true by every
	 * broadcast that has no active network.
	 */
	private static boolean initialConnectionPending = true;
	
	public static synchronized ConnectivityMonitor getInstance()
	{
		if (instance == null)
			instance = new ConnectivityMonitor();
		return instance;
	}

	protected BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null)
			{
				if (initialConnectionPending)
				{
					if (activeNetwork.isConnectedOrConnecting())
					{
						// Registering for this action at once delivers the last sticky broadcast;
						// skipping that one means registration alone never fires onConnected,
						// though it still clears the pending flag below.
						if (!isInitialStickyBroadcast())
						{
							if (listeners != null && !listeners.isEmpty())
							{
								for (ConnectivityListener listener : listeners)
								{
									listener.onConnected();
								}
							}
						}
					}

					// Cleared even when the network is present but not connected, or when the
					// broadcast was sticky, so later broadcasts notify no one until a broadcast
					// with no active network is seen again.
					initialConnectionPending = false;
				}
			}
			else
				initialConnectionPending = true;
		}
	};

	private void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		AppSession.getInstance().getContext().registerReceiver(connectivityReceiver, intentFilter);
	}

	private void unregisterReceiver()
	{
		if (connectivityReceiver != null)
			AppSession.getInstance().getContext().unregisterReceiver(connectivityReceiver);
	}

	public void addListener(ConnectivityListener listener)
	{
		// Checked before adding, so the receiver is registered only when the list goes from empty
		// to non-empty.
		if (listeners.isEmpty())
			registerReceiver();

		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ConnectivityListener listener)
	{
		if (listeners.contains(listener))
			listeners.remove(listener);

		if (listeners.isEmpty())
		{
			try
			{
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is swallowed here.
				unregisterReceiver();
			}
			catch (IllegalArgumentException e)
			{}
		}
	}
}

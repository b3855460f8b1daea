/*
 * Callback pair that NetworkUtil invokes when connectivity is gained or lost.
 */
package com.welrenia.util;

import java.util.EventListener;

public interface ConnectivityListener extends EventListener
{
	public void onConnected();
	
	public void onDisconnected();
}

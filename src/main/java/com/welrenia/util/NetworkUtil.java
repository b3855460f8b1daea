/*
 * Reports the active network type and turns connectivity broadcasts into ConnectivityListener
 * calls. registerReceiver installs a receiver that keeps a static connected flag. A gain calls
 * onConnected at once. A loss starts a Handler loop that checks again every second and calls
 * onDisconnected only if the network stays down through every retry. All state is static, so there
 * is one listener and one receiver at a time.
 */
package com.welrenia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public final class NetworkUtil
{
	private static final String TAG = NetworkUtil.class.getSimpleName();

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;

	public static final String MOBILE_TYPE_NAME = "MOBILE";
	public static final String WIFI_TYPE_NAME = "WIFI";

	private static final int CHECK_INTERVAL_MS = 1000;
	private static final int MAX_CHECK_RETRIES = 3;

	private static Context appContext = null;
	private static BroadcastReceiver receiver = null;
	private static ConnectivityListener listener = null;
	private static boolean connected = false;
	private static int retryCount = 0;

	/**
	 * Created when the class loads, so that thread must have a Looper, normally the main thread;
	 * the delayed checks run there.
	 */
	private static Handler handler = new Handler();

	private NetworkUtil(){}

	public static int getNetworkType(final Context context)
	{
		int type = TYPE_UNKNOWN;

		if(context != null)
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if(info != null && info.isConnectedOrConnecting())
			{
				// Any connected network whose type name is not MOBILE counts as TYPE_WIFI.
				// TYPE_UNKNOWN means a null context or no active connection.
				if(info.getTypeName().equalsIgnoreCase(MOBILE_TYPE_NAME))
				{
					type = TYPE_MOBILE;
				}
				else
				{
					type = TYPE_WIFI;
				}
			}
		}

		return type;
	}

	public static void setNetworkListener(ConnectivityListener connectivityListener)
	{
		listener = connectivityListener;
	}

	public static void registerReceiver(Context context)
	{
		appContext = context;
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				appContext = context;
				ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				
				boolean newState = info != null && info.isConnectedOrConnecting();
				
				LogUtil.debug(TAG, "onReceive() 前回:" + connected + " 現在:" + newState);
				
				// handleConnectChanged compares with the previous value of connected, so the
				// assignment must follow it. The assignment also keeps the flag current when no
				// listener is set.
				handleConnectChanged(newState);

				connected = newState;
			}
			
			private void handleConnectChanged(boolean newState)
			{
				// Repeated broadcasts with an unchanged state are ignored.
				if(listener != null && connected != newState)
				{
					connected = newState;
					
					if(connected)
					{
						LogUtil.debug(TAG, "handleConnectChanged(), onConnected");
						listener.onConnected();
					}
					else
					{
						LogUtil.debug(TAG, "handleConnectChanged(), onDisConnected");
						// A loss is not reported at once; resetAndCheck gives the network time to
						// come back.
						resetAndCheck();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public static void resetAndCheck()
	{
		retryCount = 0;
		scheduleCheck();
	}

	private static void scheduleCheck()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// If a broadcast has already restored the connection, the check ends without
				// calling the listener.
				if(!connected)
				{
					ConnectivityManager manager = (ConnectivityManager)
							appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = manager.getActiveNetworkInfo();
					boolean isConnected = info != null && info.isConnectedOrConnecting();
					
					LogUtil.debug(TAG, "checkNetwork() isConnected: " + isConnected);
					
					if(isConnected)
					{
						// Setting the flag here means a later broadcast that reports connected
						// does not fire onConnected a second time.
						connected = isConnected;
						
						if(listener != null)
						{
							listener.onConnected();
						}
					}
					else
					{
						// Post-increment: with MAX_CHECK_RETRIES at 3, checks about 1, 2, 3 and 4
						// seconds after the loss see counts 0, 1, 2 and 3, and only the fourth
						// failure calls onDisconnected.
						if(retryCount++ < MAX_CHECK_RETRIES)
						{
							scheduleCheck();
						}
						else
						{
							if(listener != null)
							{
								listener.onDisconnected();
							}
						}
					}
				}
			}
		}, CHECK_INTERVAL_MS);
	}

	/**
	 * Does nothing when no receiver is registered; the listener and the connected flag are kept.
	 */
	public static void unregisterReceiver(Context context)
	{
		if(receiver != null)
		{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}

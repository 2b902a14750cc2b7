/*
 * Three static steps over a Context: start makes the GameManager folders, isReady tests the
 * network, and complete fetches both game lists.
 */
package com.android.motionelf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Steps of ConnectWaitRunnable: prepare the folders, wait for the network, then download.
 */
public class ConnectionHelper
{
	public static void start(Context context)
	{
		GameManager.initDirs(context);
	}
	
	public static boolean isReady(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null, which counts as not ready.
		return info != null && info.isConnected();
	}
	
	public static void complete(Context context)
	{
		GameManager.downloadGameList(context);
		GameManager.downloadReGameList(context);
	}
}

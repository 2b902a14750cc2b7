package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK, which is not served as a plain jar: it logs each call and its
 * values under the tag MobclickAgent instead of reporting them.
 */
public class MobclickAgent
{
	static final String TAG = "MobclickAgent";
	
	public static void updateOnlineConfig(Context context)
	{
		Log.i(TAG, "updateOnlineConfig");
	}
	
	public static void onResume(Context context)
	{
		Log.i(TAG, "onResume");
	}
	
	public static void onPause(Context context)
	{
		Log.i(TAG, "onPause");
	}
	
	public static void onEvent(Context context, String eventId, String label)
	{
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}
	
	public static void onEvent(Context context, String eventId, Map<String, String> map)
	{
		Log.i(TAG, "onEvent " + eventId + " " + new TreeMap<String, String>(map));
	}
	
	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value)
	{
		Log.i(TAG, "onEventValue " + eventId + " " + new TreeMap<String, String>(map) + " " + value);
	}
}

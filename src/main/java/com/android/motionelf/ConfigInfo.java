package com.android.motionelf;

/**
 * Title and provider of the key map that is loaded.
 */
public class ConfigInfo
{
	public static String title = "";
	public static String provider = "";
}

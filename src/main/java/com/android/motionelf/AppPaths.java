/*
 * Two static folder paths shared as mutable globals; both start null.
 */
package com.android.motionelf;

public class AppPaths
{
	public static String tempDir;
	public static String repicDir;
}

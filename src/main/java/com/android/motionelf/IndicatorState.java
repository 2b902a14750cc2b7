package com.android.motionelf;

/**
 * The last point touched through the touch layer.
 */
public class IndicatorState
{
	public static boolean shown = false;
	public static int x;
	public static int y;
}

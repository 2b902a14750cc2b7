/*
 * Integer codes for the standard and M3 key groups.
 */
package com.android.motionelf;

public class KeyGroup
{
	public static final int STANDARD = 0;
	public static final int M3 = 1;
}

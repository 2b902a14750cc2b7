/*
 * Remote type codes; NA, 0, is RemoteState.deviceType's starting value.
 */
package com.android.motionelf;

public class DeviceType
{
	public static final int NA = 0;
	public static final int M3 = 1;
	public static final int X9 = 2;
	public static final int DE = 3;
}

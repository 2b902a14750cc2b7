package com.android.motionelf;

/**
 * State of the remote as the driver reports it.
 */
public class RemoteState
{
	public static int deviceType = DeviceType.NA;
	
	// -1: not yet reported by the driver
	public static int status = -1;
}

/*
 * Integer codes for the device mode: none or USB host.
 */
package com.android.motionelf;

public class DeviceMode
{
	public static final int NONE = 0;
	public static final int USB_HOST = 1;
}

package com.android.motionelf;

/**
 * Versions published through the settings provider; the remote ones are set from the driver.
 */
public class Version
{
	public static final int engineVersion = 54;
	
	public static int remoteM3 = 0;
	public static int remoteX9 = 0;
	public static int remoteCurrent = 0;
}

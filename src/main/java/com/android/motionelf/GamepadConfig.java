package com.android.motionelf;

/**
 * Where a USB gamepad's report holds its buttons, axes and hat, read from its gpad config.
 */
public class GamepadConfig
{
	public static class Bit
	{
		public int byteIndex = -1;
		public int bitOffset = 0;
	}
	
	public static class Axis
	{
		public int byteIndex = -1;
		public int highByteIndex = -1;
		public int center = 128;
		public int range = 128;
	}
	
	public boolean valid = false;
	public int vendorId;
	public int productId;
	public int interfaceIndex;
	public int endpointIndex;
	public int packetSize;
	public String name = "";
	public Bit[] buttons = new Bit[16];
	public Axis[] axes = new Axis[6];
	public Bit hat = new Bit();
	
	public GamepadConfig()
	{
		for (int i = 0; i < buttons.length; i++)
			buttons[i] = new Bit();
		for (int i = 0; i < axes.length; i++)
			axes[i] = new Axis();
	}
}

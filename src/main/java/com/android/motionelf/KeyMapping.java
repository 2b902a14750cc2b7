package com.android.motionelf;

/**
 * One key of a key map; x and y are fractions of the screen.
 */
public class KeyMapping
{
	public int group;
	public int code;
	public int type;
	public float x;
	public float y;
	public String label;
	public boolean visible;
}

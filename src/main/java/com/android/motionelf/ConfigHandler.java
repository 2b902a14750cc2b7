/*
 * Passes each message's what code to FloatingWindow.handleCommand on this handler's looper.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class ConfigHandler extends Handler
{
	final FloatingWindow window;
	
	ConfigHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		window.handleCommand(msg.what);
	}
}

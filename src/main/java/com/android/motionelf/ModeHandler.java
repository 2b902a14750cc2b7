/*
 * Passes each message's what code to FloatingWindow.handleModeSwitch; its arguments are ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class ModeHandler extends Handler
{
	final FloatingWindow window;
	
	ModeHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		window.handleModeSwitch(msg.what);
	}
}

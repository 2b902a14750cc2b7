/*
 * Any message calls resetState on the window; its contents are ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class ResetHandler extends Handler
{
	final FloatingWindow window;
	
	ResetHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		window.resetState();
	}
}

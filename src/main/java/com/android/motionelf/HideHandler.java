/*
 * Any message hides the main icon with setIconVisible(false); its contents are ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class HideHandler extends Handler
{
	final FloatingWindow window;
	
	HideHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		window.setIconVisible(false);
	}
}

/*
 * Stores a driver status packet: what becomes RemoteState.status, and arg1 and arg2 become the
 * remote M3 and X9 versions.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class StatusHandler extends Handler
{
	final FloatingWindow window;
	
	StatusHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		RemoteState.status = msg.what;
		Version.remoteM3 = msg.arg1;
		Version.remoteX9 = msg.arg2;
	}
}

/*
 * Any message shows a toast, but only while Globals.driverOk is false; the message's contents are
 * ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class DriverCheckHandler extends Handler
{
	final FloatingWindow window;
	
	DriverCheckHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		if (!Globals.driverOk)
			window.showToast("未安装驱动");
	}
}

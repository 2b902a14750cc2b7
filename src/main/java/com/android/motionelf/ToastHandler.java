/*
 * Shows msg.obj as a short toast on the floating window's context; senders must put a String in
 * obj.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler
{
	final FloatingWindow window;
	
	ToastHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		Toast.makeText(window, (String)msg.obj, Toast.LENGTH_SHORT).show();
	}
}

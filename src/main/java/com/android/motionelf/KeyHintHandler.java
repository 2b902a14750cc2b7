/*
 * Any message calls updateBallState(true) on the window; its contents are ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class KeyHintHandler extends Handler
{
	final FloatingWindow window;
	
	KeyHintHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		window.updateBallState(true);
	}
}

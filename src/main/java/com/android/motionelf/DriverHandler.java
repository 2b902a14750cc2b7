/*
 * Creates the shared GamepadUsbHost from the application context on the first message it handles;
 * once it exists, later messages do nothing.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class DriverHandler extends Handler
{
	final FloatingWindow window;

	DriverHandler(FloatingWindow window)
	{
		this.window = window;
	}

public void handleMessage(Message msg)
{
  if (FloatingWindow.gamepadHost == null)
  {
    FloatingWindow.gamepadHost = new GamepadUsbHost(window.getApplicationContext());
  }
}
}

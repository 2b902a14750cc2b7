/*
 * On any message, resets key item 0 and announces its hint state through refreshKeyHint.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class ModeZeroHandler extends Handler
{
	final FloatingWindow window;

	ModeZeroHandler(FloatingWindow window)
	{
		this.window = window;
	}

public void handleMessage(Message message)
{
	
  window.keyItems.get(0).reset();
  window.refreshKeyHint(0);
  
}
}

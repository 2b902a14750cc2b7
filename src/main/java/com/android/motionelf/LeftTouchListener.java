package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the left icon brings the main icon back.
 */
class LeftTouchListener implements View.OnTouchListener
{
	final FloatingWindow window;
	
	LeftTouchListener(FloatingWindow window)
	{
		this.window = window;
	}
	
	public boolean onTouch(View v, MotionEvent event)
	{
		window.setIconVisible(true);
		return true;
	}
}

package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hovering over the left icon brings the main icon back.
 */
class LeftHoverListener implements View.OnHoverListener
{
	final FloatingWindow window;
	
	LeftHoverListener(FloatingWindow window)
	{
		this.window = window;
	}
	
	public boolean onHover(View v, MotionEvent event)
	{
		window.setIconVisible(true);
		return true;
	}
}

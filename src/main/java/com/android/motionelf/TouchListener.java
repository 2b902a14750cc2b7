/*
 * Handles the first touch on the touch layer: it disables and hides the layer, stores the
 * coordinates in DataStore as a pending touch with action 4, signals the store's handler, and
 * returns false.
 */
package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class TouchListener
  implements View.OnTouchListener
{
	final FloatingWindow window;
	 
	TouchListener(FloatingWindow window)
	{
		this.window = window;
	}
	 
public boolean onTouch(View v, MotionEvent ev)
{ 
  window.touchLayout.setEnabled(false);
  window.touchLayout.setVisibility(View.INVISIBLE);
  DataStore.touchX = (int)ev.getX();
  DataStore.touchY = (int)ev.getY();
  DataStore.touchPending = true;
  DataStore.touchAction = 4;
  FloatingWindow.dataStore.handler.sendEmptyMessage(0);
  return false;
}
}

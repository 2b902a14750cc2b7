/*
 * Handles the first generic motion event on the touch layer: it disables and hides the layer and,
 * if the data store exists, records the position as a pending touch with action 4, signals the
 * store's handler, and returns false.
 */
package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class GenericMotionListener
  implements View.OnGenericMotionListener
{
	final FloatingWindow window;

	GenericMotionListener(FloatingWindow window)
	{
		this.window = window;
	}

public boolean onGenericMotion(View v, MotionEvent ev)
{
  window.touchLayout.setEnabled(false);
  window.touchLayout.setVisibility(View.INVISIBLE);

  if (FloatingWindow.dataStore != null)
  {
    DataStore.touchX = (int)ev.getX();
    DataStore.touchY = (int)ev.getY();
    DataStore.touchPending = true;
    DataStore.touchAction = 4;
    FloatingWindow.dataStore.handler.sendEmptyMessage(0);
  }

  return false;
}
}

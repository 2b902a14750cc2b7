/*
 * Keeps one LayoutParams for a non-focusable alert overlay anchored at the top left, so x and y
 * are pixel offsets from that corner; attach adds the view and moveTo moves it.
 */
package com.android.motionelf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * Places one view as a system overlay, by its top-left corner.
 */
public class FloatPositioner
{
	/**
	 * Public so a caller can set width and height before attach, as KeyItem does.
	 */
	public LayoutParams params = new LayoutParams();
	private WindowManager windowManager;
	private View view;
	
	public FloatPositioner()
	{
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSPARENT;
	}
	
	public void attach(Context context, View view)
	{
		this.view = view;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, params);
	}
	
	public void moveTo(int x, int y)
	{
		params.x = x;
		params.y = y;
		// Before attach there is no view, so moveTo only records the position, which attach then
		// uses.
		if (view != null)
			windowManager.updateViewLayout(view, params);
	}
}

/*
 * Lets the user drag the floating icon while it is visible. On release, it either launches the
 * game or resumes the overlay, depending on how far the icon was dragged from its home, then snaps
 * it back. Every touch resets hideTimer to 5 and is consumed.
 */
package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class IconTouchListener implements View.OnTouchListener
{
	final FloatingWindow window;
	
	IconTouchListener(FloatingWindow window)
	{
		this.window = window;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// 图标处于显示状态才可以处理
		if (window.mainIcon.getVisibility() == View.VISIBLE)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				window.offsetX = window.floatPositioner.params.x - event.getRawX();
				window.offsetY = window.floatPositioner.params.y - event.getRawY();
				break;
				
			case MotionEvent.ACTION_UP:
				// Home is (0, 80 × pixelScale), and each axis is tested on its own. At pixelScale
				// 1.0, a release at (150, 80) is more than 100 px off on x, so launchGame runs.
				if (Math.abs(window.floatPositioner.params.x) > Globals.pixelScale * 100.0f || Math.abs(window.floatPositioner.params.y - (int) (Globals.pixelScale * 80.0f)) > Globals.pixelScale * 100.0f)
					window.launchGame();
				else
					window.resumeOverlay();
				
				// 把按钮移回初始位置
				window.floatPositioner.moveTo(0, (int) (Globals.pixelScale * 80.0f));
				break;
				
			case MotionEvent.ACTION_MOVE:
				window.handleTouchMove(event);
				break;
			}
		}
		
		// 重置自动隐藏计时
		window.hideTimer = 5;
		
		return true;
	}
}

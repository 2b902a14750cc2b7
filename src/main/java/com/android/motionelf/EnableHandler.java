/*
 * On any message, enables and shows the floating window's touch layer and sets touchLayerTimer to
 * 5, which TickHandler counts down before hiding it again.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class EnableHandler extends Handler
{
	final FloatingWindow window;
	
	EnableHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void handleMessage(Message msg)
	{
		// 启用触摸层并开始倒计时
		window.touchLayout.setEnabled(true);
		window.touchLayout.setVisibility(View.VISIBLE);
		window.touchLayerTimer = 5;
	}
}

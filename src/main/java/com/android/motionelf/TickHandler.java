package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TickHandler extends Handler
{
	final FloatingWindow window;
	
	TickHandler(FloatingWindow window)
	{
		this.window = window;
	}

	/**
	 * Each message is one tick. hintTimer, hideTimer and touchLayerTimer each count down by one and act on
	 * reaching 0; what == 1 means foreground. A hideTimer already at 0 hides a still-visible icon
	 * on every tick.
	 */
	public void handleMessage(Message msg)
	{
		window.onForegroundChanged(msg.what == 1);
		
		// 倒计时结束后更新悬浮球状态
		if (window.hintTimer > 0)
		{
			window.hintTimer--;
			if (window.hintTimer == 0)
				window.updateBallState(false);
		}
		
		// 处理图标的隐藏
		if (window.hideTimer > 0)
		{
			window.hideTimer--;
			if (window.hideTimer == 0)
				window.setIconVisible(false);
		}
		// 计时已结束但图标仍在显示时也隐藏
		else if (window.mainIcon.getVisibility() == View.VISIBLE)
			window.setIconVisible(false);
		
		// 按当前模式更新主图标
		if (Globals.isM3Mode())
			window.updateMainIcon(1);
		else if (Globals.isStandardMode() || Globals.isExtendedMode())
			window.updateMainIcon(2);
		else
			window.updateMainIcon(0);
		
		// 倒计时结束后禁用并隐藏触摸层
		if (window.touchLayerTimer > 0)
		{
			window.touchLayerTimer--;
			if (window.touchLayerTimer == 0)
			{
				window.touchLayout.setEnabled(false);
				window.touchLayout.setVisibility(View.INVISIBLE);
			}
		}
		
		window.saveSettings();
		
		// 状态尚未确定时刷新
		if (RemoteState.status == -1 && FloatingWindow.dataStore != null)
			FloatingWindow.dataStore.refresh();
	}
}

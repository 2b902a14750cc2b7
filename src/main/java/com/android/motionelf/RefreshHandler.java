package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
	final FloatingWindow window;
	
	RefreshHandler(FloatingWindow window)
	{
		this.window = window;
	}
	
	/**
	 * helpOverlay may still be null, so every branch checks it. All modes other than M3 reload
	 * through setModeImage.
	 */
	public void handleMessage(Message msg)
	{
		// 记录手柄类型
		updateDeviceType(msg);
		
		// 重新加载帮助界面的按键图标
		if (Globals.isM3Mode())
		{
			if (window.helpOverlay != null)
				window.helpOverlay.reloadKeyPics();
		}
		else if (Globals.isStandardMode() || Globals.isExtendedMode())
		{
			if (window.helpOverlay != null)
				window.helpOverlay.setModeImage(Globals.getDeviceType());
		}
		else
		{
			if (window.helpOverlay != null)
				window.helpOverlay.setModeImage(Globals.getDeviceType());
		}
		
		window.updateBallState(false);
		Message msg2 = new Message();
		msg2.what = 1;
		window.refreshHandler.sendMessage(msg2);
	}
	
	// The driver reports the remote's type in msg.what
	void updateDeviceType(Message msg)
	{
		RemoteState.deviceType = Version.remoteCurrent = msg.what;
	}
}

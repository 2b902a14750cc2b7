/*
 * Starts a connection through ConnectionHelper, then checks isReady up to 30 times, 30 seconds
 * apart, and calls complete once, on the first ready check.
 */
package com.android.motionelf;

import android.util.Log;

class ConnectWaitRunnable implements Runnable
{
	final FloatingWindow window;
	
	ConnectWaitRunnable(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void run()
	{
		ConnectionHelper.start(window.getApplicationContext());
		
		// 最多尝试30次
		int tries = 30;
		
		while (tries-- > 0)
		{
			if (ConnectionHelper.isReady(window.getApplicationContext()) == true)
			{
				ConnectionHelper.complete(window.getApplicationContext());
				break;
			}
			
			// 隔30秒试一次
			try
			{
				// An interrupt only cuts one wait short and is logged; the count still drops, so a
				// device that is never ready is given up on after about 15 minutes.
				Thread.sleep(30000);
			}
			catch (InterruptedException e)
			{
				Log.e("FloatingWidow_ThreadSleepError", e.toString());
			}
		}
	}
}

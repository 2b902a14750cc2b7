/*
 * The thread sleeps before each tick, so the first tick comes one second after the thread starts.
 */
package com.android.motionelf;

import android.util.Log;

/**
 * One tick a second to the window's refreshHandler.
 */
class PollThread extends Thread
{
	final FloatingWindow window;
	
	PollThread(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void run()
	{
		while (!Globals.stopped)
		{
			try
			{
				sleep(1000);
			}
			catch (InterruptedException e)
			{
				// An interrupt is only logged; the tick is still sent, and the loop goes on until
				// Globals.stopped.
				Log.e("PollThread", e.toString());
			}
			window.refreshHandler.sendEmptyMessage(0);
		}
	}
}

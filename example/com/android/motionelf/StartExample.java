/*
 * Runs the FloatingWindow service on the host and drives it by wall-clock time. After the service
 * is built, a loop wakes every 50 ms, swaps the running-task list once and drains the main looper
 * so the service's posted messages run. At the end it prints the help panel's state, the title and
 * the key count, then sets Globals.stopped so loops that check it end.
 */
package com.android.motionelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.RunningTaskInfoBuilder;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part under Robolectric: builds FloatingWindow from the manifest, points HTTP at the
 * config server stand-in (-Dproxy.port), puts the package -Dfront in front after three seconds and
 * runs the main looper for -Dseconds, printing the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		if (System.getProperty("proxy.port") != null)
		{
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", System.getProperty("proxy.port"));
		}
		FloatingWindow service = Robolectric.setupService(FloatingWindow.class);
		ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		String front = System.getProperty("front", "com.example.racer");
		long start = System.currentTimeMillis();
		// The run lasts 20 seconds by default; with -Dseconds=5 the end is 5000 ms after start.
		long end = start + 1000L * Integer.getInteger("seconds", 20);
		// The sleep sits in the update clause, so it runs after each pass, including the last.
		for (boolean inFront = false; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			// inFront makes the task swap happen once only, on the first pass more than 3000 ms
			// after start.
			if (!inFront && System.currentTimeMillis() > start + 3000)
			{
				shadowOf(am).setTasks(Collections.singletonList(RunningTaskInfoBuilder.newBuilder()
						.setTopActivity(new ComponentName(front, front + ".Main")).build()));
				System.out.println("example: " + front + " in front");
				inFront = true;
			}
			// Robolectric's main looper does not run by itself; idle runs what the service has
			// posted so far.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("example: panel " + (service.helpOverlay.helpView.isShown() ? "shown" : "hidden")
				+ ", title " + ConfigInfo.title + ", " + KeyConfig.current.mappings.size() + " keys");
		Globals.stopped = true;
	}
}

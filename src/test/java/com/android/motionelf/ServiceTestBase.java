/*
 * The tests extend ServiceTestBase. It puts back the static state FloatingWindow and its helpers
 * keep, starts the service through Robolectric, and offers helpers to put an app in front, send
 * ticks, run the main looper and poll for conditions. Tests that need the driver call
 * startWithDriver, which links the service to a DriverStandIn on Globals.DRIVER_PORT. stopThreads
 * ends the background threads after each test.
 */
package com.android.motionelf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import driver.DriverStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.RunningTaskInfoBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import configserver.ConfigServerStandIn;

/**
 * Starts the service as the host does and resets the statics the service keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase
{
	protected FloatingWindow service;
	protected DriverStandIn driver;
	
	@Before
	public void resetStatics()
	{
		// Statics survive from one test to the next in the same JVM, so every flag, singleton,
		// remote value, key config and game list is put back here before each test.
		Globals.stopped = false;
		Globals.driverOk = true;
		FloatingWindow.instance = null;
		FloatingWindow.gamepadHost = null;
		FloatingWindow.dataStore = null;
		FloatingWindow.running = FloatingWindow.connected = FloatingWindow.driverReady = false;
		HelpOverlay.instance = null;
		RemoteState.deviceType = DeviceType.NA;
		RemoteState.status = -1;
		Version.remoteM3 = Version.remoteX9 = Version.remoteCurrent = 0;
		KeyConfig.current = new KeyConfig();
		ConfigInfo.title = ConfigInfo.provider = "";
		IndicatorState.shown = false;
		DataStore.touchPending = false;
		GameManager.allGames.clear();
		ShadowLog.clear();
		// the config server is not there: downloads go to a closed port on this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}
	
	@After
	public void stopThreads() throws Exception
	{
		// stopped is set and the driver closed before the joins. Each PollThread, StatsThread or
		// thread named DataStore.receive then gets at most 3000 ms to end. A thread still alive
		// after that does not fail the test.
		Globals.stopped = true;
		if (driver != null)
			driver.close();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PollThread || t instanceof StatsThread || t.getName().equals("DataStore.receive"))
				t.join(3000);
	}
	
	protected android.app.Application context()
	{
		return RuntimeEnvironment.getApplication();
	}
	
	protected FloatingWindow start()
	{
		service = Robolectric.setupService(FloatingWindow.class);
		return service;
	}
	
	/** Starts the driver stand-in, then the service, and waits until they are linked. */
	protected FloatingWindow startWithDriver() throws Exception
	{
		driver = new DriverStandIn(Globals.DRIVER_PORT);
		start();
		waitFor("the driver link", () -> driver.isConnected());
		return service;
	}
	
	/** Whether the driver stand-in got a packet [command, arg, ...]. */
	protected boolean driverGot(int command, int arg)
	{
		// Looks through every packet the driver has received so far, comparing only the first two
		// bytes.
		for (byte[] packet : driver.received)
			if (packet[0] == command && packet[1] == arg)
				return true;
		return false;
	}
	
	protected void setFront(String pkg)
	{
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager then reports a single running task whose top activity is
		// pkg.Main.
		shadowOf(am).setTasks(Collections.singletonList(RunningTaskInfoBuilder.newBuilder()
				.setTopActivity(new ComponentName(pkg, pkg + ".Main")).build()));
	}
	
	/** Another app in front, then pkg: the switch the service looks for. */
	protected void switchTo(String pkg)
	{
		// Ticking with another app in front first means the second tick sees a change of app, even
		// when pkg was already in front.
		setFront("com.example.mail");
		tick();
		setFront(pkg);
		tick();
	}
	
	protected void idle()
	{
		// Runs the tasks queued on the main looper, so messages the service or other threads
		// posted before this call are handled now.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** One tick, as PollThread sends it. */
	protected void tick()
	{
		// Message 0 on refreshHandler is the tick, and idle makes it run before this returns.
		service.refreshHandler.sendEmptyMessage(0);
		idle();
	}
	
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 20 ms for up to 10 seconds and runs the main looper between checks, so work
		// other threads posted there goes on. The test fails if the condition never holds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			if (condition.getAsBoolean())
				return;
			idle();
		}
		fail("timed out waiting for " + what);
	}
	
	protected List<View> windowViews()
	{
		// Returns every view added to the shadow window manager, visible or not.
		ShadowWindowManagerImpl wm = Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}
	
	protected boolean logged(String tag, String text)
	{
		// Matches text anywhere in a message logged under the tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}
	
	/** A key map or gpad file as the app finds it: framed as the config server serves it. */
	protected static void writeFramed(File file, String content) throws IOException
	{
		// Creates any missing folders, then writes the framed content as UTF-8 text, replacing an
		// earlier file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(ConfigServerStandIn.frame(content.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
	}
	
	protected File gameDir(String pkg)
	{
		// cfg/<pkg> under the app's files folder, where the tests put a game's key maps for the
		// service to find.
		return new File(context().getFilesDir(), "cfg/" + pkg);
	}
}

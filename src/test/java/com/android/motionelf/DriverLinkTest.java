/*
 * Tests the TCP link to the driver through a DriverStandIn. A packet it sends goes through
 * DataStore.dispatch to the window handler at index k, and the packets it receives show what the
 * service sent. The tests poll with waitFor instead of fixed sleeps. The last test is the
 * exception: it starts without a driver and opens the port only later.
 */
package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import driver.DriverStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DriverLinkTest extends ServiceTestBase
{
	/**
	 * The toast record is reset first, so an identical earlier toast cannot satisfy the wait.
	 */
	private void command(int k, int what, String toast) throws Exception
	{
		ShadowToast.reset();
		driver.send(k, what, 0, 0);
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
	
	@Test
	public void theStatusIsAskedForUntilKnownAndShownInTheProvider() throws Exception
	{
		startWithDriver();
		tick();
		waitFor("the status request", () -> driverGot(0x32, 0));
		waitFor("the status answer", () -> RemoteState.status == 1);
		// The driver's answer carries 10 and 20 as arg1 and arg2, which StatusHandler stores as
		// the remote versions.
		assertEquals(10, Version.remoteM3);
		assertEquals(20, Version.remoteX9);
		tick();
		// The provider serves the remote X9 version as text under the key REMOTE_X9.
		Cursor cursor = service.getContentResolver().query(SettingsContract.contentUri, null, "key = ?", new String[] {"REMOTE_X9"}, null);
		cursor.moveToFirst();
		assertEquals("20", cursor.getString(cursor.getColumnIndex("value")));
	}
	
	@Test
	public void driverPacketsReachTheirHandlers() throws Exception
	{
		startWithDriver();
		ImageView controller = service.helpOverlay.helpView.findViewById(R.id.imageView2);
		// Index 10 is deviceTypeHandler, and what carries the remote type.
		driver.send(10, DeviceType.DE, 0, 0);
		waitFor("the DE picture", () -> shadowOf(controller.getDrawable()).getCreatedFromResId() == R.drawable.de_help);
		driver.send(10, DeviceType.X9, 0, 0);
		waitFor("the X9 picture", () -> shadowOf(controller.getDrawable()).getCreatedFromResId() == R.drawable.x9_help);
		
		// Index 6 is configHandler, 7 is modeHandler and 3 is driverCheckHandler; each case waits
		// for its own toast.
		command(6, 4, "关闭按键提示");
		// Command 4 flipped item 0's hint off.
		assertFalse(service.keyItems.get(0).hintEnabled);
		command(7, 0, "关闭按键提示");
		command(6, 7, "未安装体感精灵游戏厅");
		command(7, 1, "未安装体感精灵游戏厅");
		command(7, 2, "最小化");
		// The toast needs Globals.driverOk to be false here, since DriverCheckHandler checks it.
		command(3, 0, "未安装驱动");
		
		FloatingWindow.connected = true;
		service.setIconVisible(true);
		// Index 8 is hideHandler; the icon is shown first, so the hide can be seen.
		driver.send(8, 0, 0, 0);
		waitFor("hide", () -> service.mainIcon.getVisibility() == View.INVISIBLE);
		service.setRunning(true);
		driver.send(1, 0, 0, 0);
		waitFor("reset", () -> FloatingWindow.running);
	}
	
	@Test
	public void theTouchLayerSendsOneTouchOrHidesAfterFiveTicks() throws Exception
	{
		startWithDriver();
		driver.send(11, 0, 0, 0);
		waitFor("the touch layer", () -> service.touchLayout.getVisibility() == View.VISIBLE);
		assertTrue(service.touchLayout.isEnabled());
		// A down at (300, 513) goes straight to the layer, which hides at once.
		service.touchLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 513, 0));
		assertEquals(View.INVISIBLE, service.touchLayout.getVisibility());
		waitFor("the touch", () -> driverGot(0x34, 4));
		for (byte[] packet : driver.received)
			if (packet[0] == 0x34)
				assertArrayEquals(new byte[] {0x34, 4, 1, 44, 2, 1, 0, 0}, packet);
		assertTrue(IndicatorState.shown);
		assertEquals(513, IndicatorState.y);
		
		driver.send(11, 0, 0, 0);
		waitFor("the touch layer", () -> service.touchLayout.isEnabled());
		// Five ticks with no touch disable and hide the layer again.
		for (int i = 0; i < 5; i++)
			tick();
		assertFalse(service.touchLayout.isEnabled());
		assertEquals(View.INVISIBLE, service.touchLayout.getVisibility());
	}
	
	@Test
	public void withoutADriverTheServiceStartsAndKeepsTrying() throws Exception
	{
		start();
		Thread.sleep(1500);
		// The port opens only after 1.5 s, so the link has failed at least once and keeps retrying
		// each second.
		driver = new DriverStandIn(Globals.DRIVER_PORT);
		waitFor("the driver link", () -> driver.isConnected());
	}
}

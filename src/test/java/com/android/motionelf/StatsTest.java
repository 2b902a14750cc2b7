/*
 * Follows the stats reported as apps change in front by reading the lines logged under the
 * MobclickAgent tag. Only an app with a folder under cfg is timed as a game.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StatsTest extends ServiceTestBase
{
	private int count(String text)
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
			if (item.msg.startsWith(text))
				n++;
		return n;
	}
	
	@Test
	public void eachChangeIsCountedAndTheTimeInAKnownGameReported() throws Exception
	{
		// Only the folder is created, with no map file in it, and the app is still timed as a
		// game.
		new File(gameDir("com.example.racer"), "7.x9.cfg").getParentFile().mkdirs();
		setFront("com.example.racer");
		start();
		service.deviceTypeHandler.sendEmptyMessage(DeviceType.X9);
		waitFor("the game", () -> logged("MobclickAgent", "onEvent PeriodTimeAll com.example.racer"));
		// Keeps the game in front for over a second before it is left.
		Thread.sleep(1100);
		
		setFront("com.example.mail");
		waitFor("the game's time", () -> logged("MobclickAgent", "onEvent PeriodTimeAll com.example.mail"));
		assertTrue(logged("MobclickAgent", "onEvent PeriodTimeGame {box="));
		assertTrue(logged("MobclickAgent", "name=com.example.racer, remote=" + DeviceType.X9));
		// Dots in the package become underscores in the per-game event id, and each of these
		// events comes exactly once.
		assertEquals(1, count("onEventValue com_example_racer {"));
		assertEquals(1, count("onEventValue Device-X9 {"));
		
		// an app without a folder is not timed
		setFront("com.example.notes");
		waitFor("the next app", () -> logged("MobclickAgent", "onEvent PeriodTimeAll com.example.notes"));
		assertEquals(1, count("onEvent PeriodTimeGame"));
		assertEquals(1, count("onEvent PeriodTimeAll com.example.racer"));
	}
}

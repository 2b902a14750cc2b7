/*
 * Checks start-up. LauncherActivity starts FloatingWindow and finishes. The service's onCreate
 * adds its views to the window manager and writes four rows to the settings provider. The tick and
 * the stats reporting then get going.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServiceTestBase
{
	@Test
	public void launcherStartsTheServiceAndFinishes()
	{
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(FloatingWindow.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void onCreateBuildsTheOverlayAndTicks() throws Exception
	{
		start();
		List<View> views = windowViews();
		assertTrue(views.contains(service.mainIcon));
		assertTrue(views.contains(service.leftIcon));
		// Five key items, each with a view of its own in the window manager.
		assertEquals(5, service.keyItems.size());
		for (KeyItem item : service.keyItems)
			assertTrue(views.contains(item.view));
		assertTrue(views.contains(service.helpOverlay.helpView));
		assertTrue(views.contains(service.helpOverlay.helpViewM3));
		assertTrue(views.contains(service.touchLayout));
		
		Map<String, String> rows = new HashMap<String, String>();
		Cursor cursor = service.getContentResolver().query(SettingsContract.contentUri, null, null, null, null);
		while (cursor.moveToNext())
			rows.put(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
		assertEquals(String.valueOf(Version.engineVersion), rows.get("ENGINE_VERSION"));
		// ENGINE_VERSION is one of exactly four rows, so a row added or dropped at start changes
		// this count.
		assertEquals(4, rows.size());
		
		// PollThread's tick waits on the main looper; StatsThread reports the app in front
		waitFor("a tick", () -> service.refreshHandler.hasMessages(0));
		waitFor("stats", () -> logged("MobclickAgent", "onEvent PeriodTimeAll"));
	}
}

/*
 * Drives FloatingWindow's floating icons with touch and hover events, then checks which icon shows
 * and what a drag release starts. Each test first uses startInGame to put a game with a config
 * folder in front. It then works on the icon views and on the shadow package manager between
 * drags.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class FloatingIconTest extends ServiceTestBase
{
	private void startInGame() throws Exception
	{
		// A framed config in the game's folder makes com.example.racer a known game. switchTo puts
		// another app in front first, so the service sees a change into it.
		writeFramed(new File(gameDir("com.example.racer"), "7.x9.cfg"), "INFO,Racer,\n");
		start();
		switchTo("com.example.racer");
	}
	
	private void touch(View view, int action, float x, float y)
	{
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Both times are
		// 0 because only the coordinates matter here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	/** Drags the main icon from home by (dx, dy) and lets it go. */
	private void drag(float dx, float dy)
	{
		service.setIconVisible(true);
		// The drag starts 80 scaled pixels down, truncated to whole pixels. The move and the
		// release both land dx, dy away from that point.
		float homeY = (int) (80 * Globals.pixelScale);
		touch(service.mainIcon, MotionEvent.ACTION_DOWN, 0, homeY);
		touch(service.mainIcon, MotionEvent.ACTION_MOVE, dx, homeY + dy);
		touch(service.mainIcon, MotionEvent.ACTION_UP, dx, homeY + dy);
		idle();
		// Whatever the release started, each drag must leave floatPositioner's x at 0.
		assertEquals(0, service.floatPositioner.params.x);
	}
	
	@Test
	public void theLeftIconBringsTheMainIconBack() throws Exception
	{
		startInGame();
		assertEquals(View.INVISIBLE, service.mainIcon.getVisibility());
		assertEquals(View.VISIBLE, service.leftIcon.getVisibility());
		touch(service.leftIcon, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, service.mainIcon.getVisibility());
		assertEquals(View.INVISIBLE, service.leftIcon.getVisibility());
		
		service.setIconVisible(false);
		MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 1, 1, 0);
		hover.setSource(InputDevice.SOURCE_MOUSE);
		service.leftIcon.dispatchGenericMotionEvent(hover);
		assertEquals(View.VISIBLE, service.mainIcon.getVisibility());
	}
	
	@Test
	public void aFarReleaseLaunchesTheGameHallAndANearOneResumes() throws Exception
	{
		startInGame();
		// A release 150 scaled pixels to the right counts as far. With no game hall package
		// installed, only a toast comes.
		drag(Globals.pixelScale * 150, 0);
		assertEquals("未安装体感精灵游戏厅", ShadowToast.getTextOfLatestToast());
		
		// Registers Globals.gamePackage with a Hall activity under MAIN and LAUNCHER, so a launch
		// intent for the package resolves to it.
		ShadowPackageManager pm = shadowOf(context().getPackageManager());
		ComponentName hall = new ComponentName(Globals.gamePackage, Globals.gamePackage + ".Hall");
		PackageInfo info = new PackageInfo();
		info.packageName = Globals.gamePackage;
		pm.installPackage(info);
		pm.addActivityIfNotPresent(hall);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(hall, launcher);
		
		drag(0, Globals.pixelScale * 150);
		assertEquals(hall, shadowOf(context()).getNextStartedActivity().getComponent());
		assertEquals("启动体感精灵游戏厅", ShadowToast.getTextOfLatestToast());
		
		// A release 50 scaled pixels right and down is near, so no activity is started.
		drag(Globals.pixelScale * 50, Globals.pixelScale * 50);
		assertNull(shadowOf(context()).getNextStartedActivity());
	}
}

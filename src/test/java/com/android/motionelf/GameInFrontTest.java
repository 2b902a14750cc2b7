/*
 * Checks the help panels and key pictures FloatingWindow shows when the app in front has a key
 * map. The maps are written into the game's config folder, and a driver listens on
 * Globals.DRIVER_PORT. Tests put an app in front with setFront and then tick so the service looks
 * at it. Pictures are found by matching window positions.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameInFrontTest extends ServiceTestBase
{
	static final String GAME = "com.example.racer";
	
	private String text(View panel, int id)
	{
		return ((TextView) panel.findViewById(id)).getText().toString();
	}
	
	/** Whether a visible key picture stands at the screen fraction (x, y), with the table's offset. */
	private boolean pictureAt(float x, float y, int offset)
	{
		// The expected origin is the screen fraction times the screen size, plus the key offset in
		// scaled pixels, each truncated on its own. For example, x 0.5 on a 1080-wide screen gives
		// 540 plus the scaled offset.
		int px = (int) (x * Globals.screenWidth) + (int) (offset * Globals.pixelScale);
		int py = (int) (y * Globals.screenHeight) + (int) (offset * Globals.pixelScale);
		for (View view : windowViews())
		{
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			if (view.getVisibility() == View.VISIBLE && params.x == px && params.y == py)
				return true;
		}
		return false;
	}
	
	@Test
	public void aKnownGameShowsItsPanelThenTheKeyPicturesFollowTheHint() throws Exception
	{
		// INFO gives the title and provider. The first KEY row, at 0.5,0.25, has 1 before its
		// label and is expected to show. The second, at 0.1,0.1, has 0 and is expected to stay
		// hidden.
		writeFramed(new File(gameDir(GAME), "7.x9.cfg"), "INFO,Racer,Someone\nKEY,0,0,1,0.5,0.25,1,Fire\nKEY,0,5,1,0.1,0.1,0,Jump\n");
		startWithDriver();
		driver.send(10, DeviceType.X9, 0, 0);
		waitFor("the X9 remote", () -> Globals.isStandardMode());
		
		setFront("com.example.mail");
		tick();
		// With no game in front the driver must receive 0x33, 0. After the switch below it must
		// receive 0x33, 1.
		waitFor("no game in front", () -> driverGot(0x33, 0));
		assertEquals(View.INVISIBLE, service.helpOverlay.helpView.getVisibility());
		
		setFront(GAME);
		tick();
		View panel = service.helpOverlay.helpView;
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, service.helpOverlay.helpViewM3.getVisibility());
		assertEquals("Racer", text(panel, R.id.textView0));
		assertEquals("配置提供者：Someone", text(panel, R.id.textViewName));
		assertEquals("Fire", text(panel, R.id.textView1));
		assertEquals("Jump", text(panel, R.id.textView6));
		waitFor("game in front", () -> driverGot(0x33, 1));
		
		// the game runs: the panel hides and the visible keys' pictures show where the map puts them
		driver.send(7, 2, 0, 0);
		waitFor("minimize", () -> panel.getVisibility() == View.INVISIBLE);
		assertTrue(pictureAt(0.5f, 0.25f, Globals.keyOffsetX[0]));
		assertFalse(pictureAt(0.1f, 0.1f, Globals.keyOffsetX[5]));
		
		// Command 4 toggles the hint. The first send hides the pictures and the second shows them
		// again, each with its own toast.
		driver.send(4, 0, 0, 0);
		waitFor("hint off", () -> "关闭按键提示".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pictureAt(0.5f, 0.25f, Globals.keyOffsetX[0]));
		driver.send(4, 0, 0, 0);
		waitFor("hint on", () -> "显示按键提示".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pictureAt(0.5f, 0.25f, Globals.keyOffsetX[0]));
		
		// the main icon, once shown, hides itself after five ticks
		tick();
		service.setIconVisible(true);
		tick();
		assertEquals(View.VISIBLE, service.mainIcon.getVisibility());
		// The tick right after setIconVisible is the first of five. The icon must still show after
		// it and be gone after the fifth.
		for (int i = 0; i < 4; i++)
			tick();
		assertEquals(View.INVISIBLE, service.mainIcon.getVisibility());
	}
	
	@Test
	public void inM3ModeTheM3PanelShows() throws Exception
	{
		writeFramed(new File(gameDir(GAME), "7.m3.cfg"), "INFO,Racer M3,\nKEY,1,0,1,0.5,0.5,1,Fire\n");
		start();
		// Setting the M3 type through deviceTypeHandler needs no driver, and the game's m3 file is
		// then the map expected to load.
		service.deviceTypeHandler.sendEmptyMessage(DeviceType.M3);
		switchTo(GAME);
		View panel = service.helpOverlay.helpViewM3;
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, service.helpOverlay.helpView.getVisibility());
		assertEquals("Racer M3", text(panel, R.id.textView0));
		assertEquals("Fire", text(panel, R.id.textView1));
		// An INFO row with an empty provider leaves the name field fully empty, with no label in
		// it.
		assertEquals("", text(panel, R.id.textViewName));
	}
	
	@Test
	public void aMissingOrUnreadableMapShowsNoPanel() throws Exception
	{
		writeFramed(new File(gameDir(GAME), "7.m3.cfg"), "INFO,Only M3,\nKEY,1,0,1,0.5,0.5,1,Fire\n");
		// This map has no INFO row and a non-numeric field where a number stands, and the test
		// expects it to give no config.
		writeFramed(new File(gameDir("com.example.broken"), "3.x9.cfg"), "KEY,0,zero,1,0.5,0.5,1,Fire\n");
		start();
		service.deviceTypeHandler.sendEmptyMessage(DeviceType.X9);
		// Each package follows another app, so every switch is seen: a game with only an m3 map
		// while the remote is X9, and a broken map.
		for (String pkg : new String[] {"com.example.mail", GAME, "com.example.mail", "com.example.broken"})
		{
			setFront(pkg);
			tick();
			assertFalse(Globals.hasConfig());
			assertEquals(View.INVISIBLE, service.helpOverlay.helpView.getVisibility());
		}
		// A map that yields no config must not clear the connected flag.
		assertTrue(FloatingWindow.connected);
	}
}

/*
 * Tests the download path against a ConfigServerStandIn that serves a temporary folder. put writes
 * files into that folder, and serve routes all HTTP through the server as a proxy. The first test
 * checks that the start makes empty game folders and the gpad file, and that a game in front pulls
 * its configs and picture. The second test calls ConnectWaitRunnable directly. It shows that a new
 * config id replaces the old files, and that a failing or absent server leaves them in place.
 */
package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;

import configserver.ConfigServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends ServiceTestBase
{
	static final String ONE = "com.example.one";
	static final String MAP = "INFO,One,Server\nKEY,0,0,1,0.5,0.5,1,Go\n";
	
	private ConfigServerStandIn server;
	private final File folder = Files.createTempDirectory("server").toFile();
	
	public DownloadTest() throws Exception
	{
	}
	
	private void put(String path, String content) throws Exception
	{
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
	
	private void serve(File root) throws Exception
	{
		server = new ConfigServerStandIn(root, 0);
		// The JVM proxy properties send every HttpURLConnection request to the local server,
		// whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}
	
	/**
	 * Runs after each test, so the next test starts its own server.
	 */
	@After
	public void stopServer()
	{
		server.stop();
	}
	
	@Test
	public void theStartMakesTheFoldersAndAGameInFrontGetsItsConfigs() throws Exception
	{
		// One config for each remote type, all with config id 1, in the game's folder on the
		// server.
		for (String type : new String[] {"m3", "x9", "de"})
			put("games/" + ONE + "/1." + type + ".cfg", MAP);
		put("games/" + ONE + "/ewm.png", "qr");
		// A second game with only an X9 config; the start must still make its folder.
		put("games/com.example.two/5.x9.cfg", MAP);
		put("gpad/vid_79_pid_11.cfg", "GLOBAL,0,0,8,Pad\n");
		serve(folder);
		File gpad = new File(Environment.getExternalStorageDirectory(), "Android/data/com.android.motionelf/gpad/vid_79_pid_11.cfg");
		
		start();
		waitFor("the game list", () -> gameDir(ONE).isDirectory() && gameDir("com.example.two").isDirectory() && gpad.isFile());
		// The start only makes folders; no config is fetched until the game is in front.
		assertEquals(0, gameDir(ONE).list().length);
		
		// The type must be set before the switch, since FileNameUtil picks the .x9.cfg file by
		// that mode.
		service.deviceTypeHandler.sendEmptyMessage(DeviceType.X9);
		switchTo(ONE);
		waitFor("the help panel", () -> service.helpOverlay.helpView.getVisibility() == View.VISIBLE);
		assertEquals("One", ConfigInfo.title);
		String[] files = gameDir(ONE).list();
		Arrays.sort(files);
		// All three types and the picture arrive, not only the X9 config in use.
		assertArrayEquals(new String[] {"1.de.cfg", "1.m3.cfg", "1.x9.cfg", "ewm.png"}, files);
	}
	
	@Test
	public void aNewConfigIdReplacesTheFilesAndAFailedListLeavesThem() throws Exception
	{
		put("games/" + ONE + "/2.x9.cfg", MAP);
		serve(folder);
		File dir = gameDir(ONE);
		dir.mkdirs();
		Files.write(new File(dir, "1.x9.cfg").toPath(), "old".getBytes());
		Files.write(new File(dir, "ewm.png").toPath(), "old".getBytes());
		// Built but not created, so the service's onCreate does not run; only the runnable's steps
		// are used.
		ConnectWaitRunnable startDownloads = new ConnectWaitRunnable(Robolectric.buildService(FloatingWindow.class).get());
		
		startDownloads.run();
		// The old 1.x9.cfg and ewm.png are gone, replaced by the config with id 2.
		assertEquals("[2.x9.cfg]", Arrays.toString(dir.list()));
		// The saved file holds the server's framed bytes exactly as served, not decoded text.
		String served = ConfigServerStandIn.frame(MAP.getBytes(StandardCharsets.UTF_8));
		assertEquals(served, new String(Files.readAllBytes(new File(dir, "2.x9.cfg").toPath()), StandardCharsets.UTF_8));
		
		// a server that answers with an error, then none at all
		new File(folder, "games/" + ONE + "/2.x9.cfg").renameTo(new File(folder, "games/" + ONE + "/3.x9.cfg"));
		server.stop();
		// Rooted at gpad, the server has no game paths, so it answers those requests with an
		// error.
		serve(new File(folder, "gpad"));
		startDownloads.run();
		assertEquals("[2.x9.cfg]", Arrays.toString(dir.list()));
		server.stop();
		serve(folder);
		// Started and stopped at once, so the proxy port points at nothing and every request fails
		// to connect.
		server.stop();
		startDownloads.run();
		assertEquals("[2.x9.cfg]", Arrays.toString(dir.list()));
	}
}

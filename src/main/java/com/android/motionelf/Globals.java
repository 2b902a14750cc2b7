package com.android.motionelf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Settings and screen state shared by the whole service.
 */
public class Globals
{
	// Screen, as FloatingWindow reads it; pixelScale is relative to a screen 1280 px wide
	public static int screenWidth = 1280;
	public static int screenHeight = 720;
	public static int densityDpi = 160;
	public static float pixelScale = 1.0F;
	public static float uiScale = 1.0F;
	public static int rotation = 0;
	public static int lastHeight = 0;
	
	public static boolean debug = false;
	
	// False once checkDriver finds no driver
	public static boolean driverOk = true;
	
	// The game hall
	public static String gamePackage = "com.android.motionelf.gamehall";
	
	public static final int USB_READ_BUFFER_SIZE = 64;
	
	// One packet to or from the driver
	public static final int COMMAND_SIZE = 8;
	
	// The driver link's port on this device
	public static final int DRIVER_PORT = 27015;
	
	// Threads loop while false
	public static volatile boolean stopped = false;
	
	// Key pictures and their offsets from the mapped point, by key id
	public static String[] keyPicPaths = picturePaths("KeyPic/key", 20);
	public static String[] m3KeyPicPaths = picturePaths("KeyPic/m3key", 15);
	public static int[] keyOffsetX = offsets(20);
	public static int[] keyOffsetY = offsets(20);
	public static int[] m3KeyOffsetX = offsets(15);
	public static int[] m3KeyOffsetY = offsets(15);
	
	// Key id -> label 1..16 on the standard panel, -1: none (19 is the indicator)
	public static int[] labelIndexMap = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -1, -1, -1, -1};
	
	// Key id -> label 1..9 on the M3 panel, -1: none (14 is the indicator)
	public static int[] m3LabelIndexMap = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1};
	
	private static String[] picturePaths(String prefix, int count)
	{
		String[] paths = new String[count];
		for (int i = 0; i < count; i++)
			paths[i] = prefix + i + ".png";
		return paths;
	}
	
	// The key pictures are 48 px: the offsets centre them on the point
	private static int[] offsets(int count)
	{
		int[] offsets = new int[count];
		Arrays.fill(offsets, -24);
		return offsets;
	}
	
	public static String imagePath(int index, boolean on)
	{
		return "KeyItem/item" + index + (on ? "_on" : "_off") + ".png";
	}
	
	public static void loadImage(Resources res, ImageView view, String assetPath)
	{
		try
		{
			InputStream is = res.getAssets().open(assetPath);
			view.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		}
		catch (IOException e)
		{
			Log.e("Globals.loadImage", assetPath + ": " + e);
		}
	}
	
	public static void loadImageFile(ImageView view, String path)
	{
		view.setImageBitmap(BitmapFactory.decodeFile(path));
	}
	
	public static boolean hasConfig()
	{
		return !KeyConfig.current.mappings.isEmpty();
	}
	
	public static List loadInstalledPackages(Context context)
	{
		return context.getPackageManager().getInstalledPackages(0);
	}
	
	/**
	 * The package of the task in front, "" when none.
	 */
	@SuppressWarnings("deprecation")
	public static String currentAppName(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return "";
		return tasks.get(0).topActivity.getPackageName();
	}
	
	public static int getDeviceType()
	{
		return RemoteState.deviceType;
	}
	
	public static boolean isM3Mode()
	{
		return RemoteState.deviceType == DeviceType.M3;
	}
	
	public static boolean isStandardMode()
	{
		return RemoteState.deviceType == DeviceType.X9;
	}
	
	public static boolean isExtendedMode()
	{
		return RemoteState.deviceType == DeviceType.DE;
	}
}

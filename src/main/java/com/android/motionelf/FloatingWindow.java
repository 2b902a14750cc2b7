/*
 * Runs as a foreground service that places floating icons, a one-pixel overlay and a full-screen
 * touch layer over other apps, and reacts to whichever app is in front. onCreate copies bundled
 * config files out of the assets, checks for the driver, rewrites the four version rows in the
 * settings provider, then init builds the views, starts the polling thread and sets the initial
 * state. The data store is created only after init, so code that uses it tests it for null. Static
 * fields carry state to the handler and listener classes, and onForegroundChanged connects or
 * disconnects per foreground package.
 */
package com.android.motionelf;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FloatingWindow extends Service {
	
	/**
	 * Set only by the first onCreate; a later instance leaves the existing reference in place.
	 */
	public static FloatingWindow instance = null;
	
	/**
	 * Created by initDataStore after init, so it is still null while init runs; callers in this
	 * class check it for null first.
	 */
	static DataStore dataStore = null;


	/**
	 * Built lazily by DriverHandler on the first message it receives, which sendRefresh triggers.
	 */
	static GamepadUsbHost gamepadHost = null;
	/**
	 * running is written only through setRunning; connected and driverReady are set in
	 * onForegroundChanged.
	 */
	public static boolean running = false;
	public static boolean connected = false;
	public static boolean driverReady = false;
	
	String currentConfigName = null;
	String pendingConfigName = null;
	
	HelpOverlay helpOverlay = null;
	private FileNameUtil fileNameUtil = null;
	/**
	 * Filled with five items by createKeyItems; item 0's hintEnabled drives the help state and
	 * item 3 shows the per-package config image.
	 */
	ArrayList<KeyItem> keyItems = new ArrayList<KeyItem>();
	ImageView mainIcon = null;
	FloatPositioner floatPositioner = null;
	ImageView leftIcon = null;
	private FloatPositioner leftPositioner = null;
	/**
	 * Set to 5 when the main icon is shown and to 0 when it is hidden or on reset.
	 */
	int hideTimer = 5;
	int touchLayerTimer = 0;
	/**
	 * Set to 8 when a configured package starts running, 0 on setRunning(false), and -1 after a
	 * manual hint refresh or resumeOverlay.
	 */
	int hintTimer = 0;
	public LinearLayout touchLayout;
	public Handler statusHandler = new StatusHandler(this);
	public Handler resetHandler = new ResetHandler(this);
	public Handler driverHandler = new DriverHandler(this);
	public Handler driverCheckHandler = new DriverCheckHandler(this);
	public  Handler commandHandler = new ModeZeroHandler(this);
	public  Handler keyHintHandler = new KeyHintHandler(this);
	public  Handler configHandler = new ConfigHandler(this);
	public  Handler modeHandler = new ModeHandler(this);
	public  Handler hideHandler = new HideHandler(this);
	private Handler toastHandler = new ToastHandler(this);
	public  Handler refreshHandler = new TickHandler(this);
	public  Handler deviceTypeHandler = new RefreshHandler(this);
	/**
	 * Starts at -1, outside the 0–2 icon range, so the first updateMainIcon call always loads an
	 * image.
	 */
	private int lastIcon = -1;
	public  Handler screenHandler = new EnableHandler(this);
	ContentResolver resolver;

	/**
	 * Raw screen position at which handleTouchMove last moved the icon; the reference for its 3 px
	 * threshold.
	 */
	private float lastRawX;
	private float lastRawY;

	private View overlayView;
	/**
	 * Asset file names that copyDriverFromAssets copies into the app's internal files directory.
	 */
	static private String[] driverPackages = {"com.android.motionelfdriver.apk"};
	
	long lastTimestamp = 0;
	/**
	 * Added to the raw touch position by handleTouchMove when placing the main icon.
	 */
	float offsetX,offsetY;

	List installedPackages;

	private String currentPackage;

	
	/**
	 * Starts a StatsThread on this service; called at the end of onCreate.
	 */
	void startWorker()
	{
		StatsThread statsThread = new StatsThread(this);
		statsThread.start();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		super.onCreate();

		// An empty Notification is enough for startForeground here; the current time truncated to
		// int serves as the notification id.
		Notification notification = new Notification();		
		startForeground((int) System.currentTimeMillis(),notification);

		
		if (instance == null)
		{
			instance = this;
		}
		  
        Log.i("Product Model: ", Build.MODEL+","+Build.VERSION.SDK+","+Build.VERSION.RELEASE);


		// Copies .cfg files from the cfg and gpad asset folders to external storage, leaving files
		// that already exist there untouched.
		copyAssetsToSd("cfg","cfg",".cfg");
		copyAssetsToSd("gpad","gpad",".cfg");
       
		checkDriver();

		Thread connThread = new Thread(new ConnectWaitRunnable(this));
		connThread.start();
		// syncSettings also assigns resolver, which insertSetting, isKeyAbsent and updateSetting
		// need, so it must run before any of them.
		syncSettings();
		    
		initUmeng();
		
		init();

		// Comes after init, so dataStore is null during init's resetState and view setup.
		initDataStore();
		
		startWorker();
	}
	
	/**
	 * Lists the asset root and copies each file whose name is in pkgnames into the internal files
	 * directory, overwriting any earlier copy. A file that fails to open or copy is logged with a
	 * stack trace and the loop moves on; both streams are closed in the finally block. If the
	 * asset list cannot be read, nothing is copied.
	 */
	private void copyDriverFromAssets(String[] pkgnames)  {  
		        
		String fileNames[];
		try {
			fileNames = this.getResources().getAssets().list("");
		} catch (IOException e1) {
			Log.e("copyAssetsToSD: ","IOException e1");
			return;
		}

		String pathName = this.getFilesDir().getAbsolutePath()+ "/" ;  
		File mWorkingPath = new File(pathName);  
		//如果路径不存在  
		if (!mWorkingPath.exists()) {  
			Log.i("copyAssetsToSD: ","create dir:"+mWorkingPath);
			if (!mWorkingPath.mkdirs()) {  
				Log.e("copyAssetsToSD: ","mWorkingPath.mkdirs");
			}  
		}  

		for (int i=0; i<fileNames.length; i++) {  
			InputStream is = null;  
			OutputStream os = null;  
			try {  
				String sFileName = fileNames[i]; 
				// Exact, case-sensitive match against every requested name; names not listed are
				// skipped.
				boolean found = false;
				for(int j=0;j<pkgnames.length;j++)
				{
					if(sFileName.equals(pkgnames[j]))
					{
						found = true;
						break;
					}
				}
				
				if(!found)
					continue;
											
				File file = new File(mWorkingPath, sFileName);  
				// Deleting first means each run writes a fresh copy instead of keeping an older
				// one.
				if (file.exists()) {  
					file.delete();  
				}
				is = this.getResources().getAssets().open(sFileName);  

				os = new FileOutputStream(file);  
				byte[] buffer = new byte[1024];  
				int length;  
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((length=is.read(buffer))>0) {  
					os.write(buffer,0,length);  
				}  

			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			} finally {  
				//关闭流  
				try { if (is != null) is.close(); } catch (IOException e) {}  
				try { if (os != null) os.close(); } catch (IOException e) {}  
			}  
		}  


	}
	
	/**
	 * Copies each asset under path whose name ends with fileend into the external folder
	 * Android/data/com.android.motionelf/<dir>, skipping files already present. For example, path
	 * cfg, dir cfg and fileend .cfg copy asset cfg/a.cfg to .../com.android.motionelf/cfg/a.cfg.
	 * An error on one file is printed and the next file is tried.
	 */
	private void copyAssetsToSd(String path,String dir, String fileend) {

		String fileNames[];
		try {
			fileNames = this.getResources().getAssets().list(path);
		} catch (IOException e1) {
			Log.e("copyAssetsToSD: ","IOException e1");
			return;
		}

		String pathName = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/" + dir ;  
		// 获取外部储存Sd卡的工作路径
		File mWorkingPath = new File(pathName);  
		//如果路径不存在  
		if (!mWorkingPath.exists()) {  
			Log.i("copyAssetsToSD: ","create dir:"+mWorkingPath);
			if (!mWorkingPath.mkdirs()) {  
				Log.e("copyAssetsToSD: ","mWorkingPath.mkdirs");
			}  
		}  

		for (int i=0; i<fileNames.length; i++) {  
			InputStream is = null;  
			OutputStream os = null;  
			try {  
				String sFileName = fileNames[i];

				// Listing a subfolder returns bare names, so the folder is prefixed to open the
				// asset; with an empty path the root names are used unchanged.
				if(!path.equals("")){
					sFileName = path + "/" + fileNames[i];
				}
				
				if(!sFileName.endsWith(fileend))
					continue;
                
				// The target takes only the bare name and is placed directly in dir.
				File file = new File(mWorkingPath, fileNames[i]);  
				if (file.exists()) {  
					//若SD卡内文件存在则直接跳过并继续下一次循环
					continue;  
				}
				is = this.getAssets().open(sFileName);  

				os = new FileOutputStream(file);  
				byte[] buffer = new byte[1024];  
				int length;  
				while ((length=is.read(buffer))>0) {  
					os.write(buffer,0,length);  
				}  

			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			} finally {  
				//关闭流  
				try { if (is != null) is.close(); } catch (IOException e) {}  
				try { if (os != null) os.close(); } catch (IOException e) {}  
			}  
		}  
	}
	
	
	private void checkDriver(){
		/*
		 * Without a sensor named "Tormeren" and without the driver package installed,
		 * the driver apk files are copied out of the assets and the driver is marked
		 * as not ready.
		 */
		
		if(!hasSensorNamed("Tormeren") &&
				!isAppInstalled(this, "com.android.motionelfdriver"))
		{
			copyDriverFromAssets(driverPackages);
			
			// With an empty path and dir, files come from the asset root and land in the app's
			// external folder itself; the whole file name serves as fileend, so endsWith picks out
			// names ending with it, such as that apk.
			copyAssetsToSd("","","com.android.motionelfdriver.apk");
			copyAssetsToSd("","","com.android.motionelfdriver_mi.apk");

			// Only cleared here; this method never sets it back to true.
			Globals.driverOk = false;
			Log.e("============Tormeren FloatingWindow============", "=====checkDriver=========motionelfdriver not install");
		}
	}
	 
	/**
	 * Fetches every installed package and scans the list linearly through containsPackage.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> infos = pm.getInstalledPackages(0);
		return containsPackage(context, packagename, infos);

	}
     
	/**
	 * Returns true at the first exact package-name match; a null or empty list gives false.
	 */
	public static boolean containsPackage(Context context, String packagename, List<PackageInfo> infos) {
		if (infos != null && infos.size()>0) {
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).packageName.equals(packagename)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks only accelerometer sensors, logging each name, and matches on a substring, so any
	 * accelerometer whose name contains the text counts.
	 */
	private boolean hasSensorNamed(String name) {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		for (Sensor sensor : sensors) {
			Log.i("Sensor",sensor.getName());
			if (sensor.getName().contains(name)) return true;
		}
		return false;
	}
	
	private void initUmeng(){
		 MobclickAgent.updateOnlineConfig(this);
	}
	
		
	/*
	 * Height of the one pixel wide overlay view, compared in onForegroundChanged
	 * to notice changes of the usable screen height.
	 */
	public int getOverlayHeight(){
		return overlayView.getHeight();
	}
		
	/**
	 * Adds a transparent, non-focusable system overlay view 1 px wide and full height at the top
	 * right, whose height getOverlayHeight reports; it must be added before that is called.
	 */
	private void addOverlayView() {  
        WindowManager wm = (WindowManager)  
        getSystemService(Context.WINDOW_SERVICE);  
        LayoutParams wmParams = new LayoutParams();  
        wmParams.type=LayoutParams.TYPE_SYSTEM_OVERLAY;
        wmParams.gravity=Gravity.TOP|Gravity.RIGHT;
        wmParams.flags|=LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = 1;
        wmParams.height = LayoutParams.MATCH_PARENT;
       
        wmParams.format=PixelFormat.TRANSPARENT;

        overlayView = new View(this);  
        
        wm.addView(overlayView, wmParams);
    }
	
    void initDataStore()
    {
      dataStore = new DataStore(getApplicationContext());
    }

    /**
     * Inserts the key/value row only when isKeyAbsent finds no row with that key; otherwise it
     * shows a toast and returns null. On success the result is the URI the provider returns, which
     * can also be null.
     */
    public Uri insertSetting(String key, String value)
    {
      Uri ret = null;
      if (isKeyAbsent(key))
      {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        ret = resolver.insert(SettingsContract.contentUri, values);
      }
      else {
        Toast.makeText(this, "已经存在", Toast.LENGTH_LONG).show();
      }

      return ret;
    }

    public boolean isKeyAbsent(String key)
    {
      String where = "key = ?";

      // The key is bound as a selection argument; String.valueOf turns a null key into the text
      // "null".
      Cursor cursor = resolver.query(SettingsContract.contentUri, null, where, new String[] { String.valueOf(key) }, null);

      // Any matching row means the key is present; the cursor is closed on both paths.
      if (cursor.getCount() > 0)
      {
        cursor.close();
        return false;
      }

      cursor.close();
      return true;
    }

    /**
     * Rewrites every row whose key matches and returns how many changed; a missing key inserts
     * nothing and yields 0.
     */
    public int updateSetting(String key, String value)
    {
      ContentValues values = new ContentValues();
      values.put("key", key);
      values.put("value", value);
      String where = "key = ?";
      return resolver.update(SettingsContract.contentUri, values, where, new String[] { String.valueOf(key) });
    }

    /**
     * Empties the whole settings table first, so each of the four inserts that follow finds its
     * key absent and adds its row.
     */
    public void syncSettings() {
      resolver = getContentResolver();
      resolver.delete(SettingsContract.contentUri, null, null);
      insertSetting("ENGINE_VERSION", String.valueOf(Version.engineVersion));
      insertSetting("REMOTE_M3", String.valueOf(Version.remoteM3));
      insertSetting("REMOTE_X9", String.valueOf(Version.remoteX9));
      insertSetting("REMOTE_CURRENT", String.valueOf(Version.remoteCurrent));
    }

    /**
     * Only updates, so it relies on the rows written by syncSettings; without them each update
     * changes 0 rows.
     */
    public void saveSettings()
    {
      updateSetting("ENGINE_VERSION", String.valueOf(Version.engineVersion));
      updateSetting("REMOTE_M3", String.valueOf(Version.remoteM3));
      updateSetting("REMOTE_X9", String.valueOf(Version.remoteX9));
      updateSetting("REMOTE_CURRENT", String.valueOf(Version.remoteCurrent));
    }

	/**
	 * updateScreenMetrics runs first because createKeyItems and createFloatingViews size from
	 * Globals.pixelScale; resetState uses helpOverlay and keyItems, so both are created before it.
	 */
	@SuppressWarnings("static-access")
	public void init()
	{
		updateScreenMetrics();
		
		createHelpOverlay();
	    
		initFileNameUtil();

		createKeyItems();
	
		createFloatingViews();

		startPollingThread();  
		
		resetState();
		
		addOverlayView();	//Add cover overlay.
		

		updateOrientation();  //update orientation when screen rotation.
		createTouchLayout();
		
		installedPackages = Globals.loadInstalledPackages(this);
		
		Log.e("MotionelfService: ", "Start");
	}
	

	/**
	 * Create help overlay.
	 */
	public void createHelpOverlay()
	{
		helpOverlay = new HelpOverlay(getApplicationContext());
	}
	
	public void startPollingThread()
	{
		PollThread pollThread = new PollThread(this);
		pollThread.start();
	}
	
	/**
	 * Create the fileNameUtil, which decides for a package whether it is handled.
	 */
	public void initFileNameUtil()
	{
		fileNameUtil = new FileNameUtil(getApplicationContext());
	}

	/**
	 * Create the five key items, sized by the screen scale.
	 */
	public void createKeyItems()
	{
		// Passes 100 and 40 multiplied by pixelScale; on a 1920 px wide screen pixelScale is 1.5,
		// giving 150 and 60.
		for (int i = 0; i < 5; i++)
		{
			KeyItem keyItem = new KeyItem(this, getApplicationContext(), i, 100.0F * Globals.pixelScale, 40.0F * Globals.pixelScale);
			keyItems.add(keyItem);
		}
	}
	
	/**
	 * Read the display metrics; the scale is relative to a screen 1280 px wide.
	 */
	public void updateScreenMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(metrics);
		Globals.screenWidth = metrics.widthPixels;
		Globals.screenHeight = metrics.heightPixels;

		Globals.densityDpi = metrics.densityDpi;
		// widthPixels follows the current orientation. Example: a 1920 x 1080 screen at 480 dpi
		// gives pixelScale 1920 / 1280 = 1.5 and uiScale 160 × 1.5 / 480 = 0.5.
		Globals.pixelScale = (Globals.screenWidth * 1.0F / 1280.0F);
		Globals.uiScale = ((160.0F * Globals.pixelScale) / Globals.densityDpi);
	}

	
	/**
	 * Indexes other than 0, 1 and 2 leave the current image unchanged.
	 */
	public void updateFloatLeftIcon(int idx){
		if(idx == 0){
			Globals.loadImage(this.getResources(), leftIcon, "floating/floatleft1.png");
		}else if(idx == 1){
			Globals.loadImage(this.getResources(), leftIcon, "floating/floatleft2.png");
		}else if(idx == 2){
			Globals.loadImage(this.getResources(), leftIcon, "floating/floatleft3.png");
		}
	}
	
	/**
	 * Create and set motionelf's mainIcon position and size etc.
	 */
	
	public void createFloatingViews()
	{
		// The main icon starts at x 0, y 80 × pixelScale and the left icon at y 75 × pixelScale,
		// for example 80 and 75 on a 1280 px wide screen.
		floatPositioner = new FloatPositioner();
		mainIcon = new ImageView(this);
		floatPositioner.attach(this, mainIcon);
		Globals.loadImage(this.getResources(), mainIcon, "floating/mainicon1.png");
		floatPositioner.moveTo(0, (int)(80 * Globals.pixelScale));
		
		mainIcon.setOnTouchListener(new IconTouchListener(this));
		
		leftPositioner = new FloatPositioner();
		leftIcon = new ImageView(this);
		leftPositioner.attach(this, leftIcon);
		
		Globals.loadImage(this.getResources(), leftIcon, "floating/floatleft1.png");
		
		leftPositioner.moveTo(0, (int)(75 * Globals.pixelScale));
		
		leftIcon.setOnTouchListener(new LeftTouchListener(this));
        leftIcon.setOnHoverListener(new LeftHoverListener(this));
		
		// While connected is false, this call hides both icons until a package connects.
		setIconVisible(true);
	}
	
	/**
	 * Wakes DriverHandler, which creates the shared gamepad host if it does not exist yet.
	 */
	public void sendRefresh()
	{
		driverHandler.sendEmptyMessage(0);
	}

	/**
	 * Does nothing unless driverReady is set; otherwise it re-reads the screen metrics, posts to
	 * refreshHandler, calls setRunning(true), sets hintTimer to -1 and disconnects the data store.
	 */
	public void resumeOverlay()
	{
		if (driverReady)
		{
			updateScreenMetrics();
			
			refreshHandler.sendEmptyMessage(0); 
			setRunning(true);
			hintTimer = -1;
			if (dataStore != null)
			{
				dataStore.onDisconnect();
			}
		}
	}

	/**
	 * Disconnects the data store and resets state, then brings the game package forward if it is
	 * installed, or shows a toast otherwise.
	 */
	public void launchGame()
	{
		if (dataStore != null)
		{
			dataStore.onDisconnect();
		}
		Log.i("tormeren","start app");
		resetState();
		
		if (isAppInstalled(this, Globals.gamePackage)) {
			bringGameToFront();
		} else {
			showToast("未安装体感精灵游戏厅");
		}
	}

	/**
	 * Looks through up to 16 recent tasks, skipping the home launcher, and relaunches from history
	 * the first task whose intent resolves to Globals.gamePackage. If no such task is found, it
	 * starts the package's launch intent in a new task.
	 */
	public void bringGameToFront()
	{
		boolean appFound = false;
		PackageManager pm = getPackageManager();
		ActivityManager ams = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> tasks = ams.getRecentTasks(16, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityInfo homeInfo = homeIntent.resolveActivityInfo(pm, 0);
		for (int i = 0; i < tasks.size(); i++)
		{
			ActivityManager.RecentTaskInfo ti = tasks.get(i);
			Intent intent = new Intent(ti.baseIntent);
			// origActivity, when set, names the activity that started the task, so it replaces the
			// base intent's component.
			if (ti.origActivity != null)
				intent.setComponent(ti.origActivity);
			if ((homeInfo != null) && 
					(homeInfo.packageName
							.equals(intent.getComponent()
									.getPackageName())) && 
									(homeInfo.name
											.equals(intent.getComponent()
													.getClassName())))
			{
				continue;
			}
			// Clears FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and adds FLAG_ACTIVITY_NEW_TASK; & binds
			// tighter than |, so the new-task flag survives the mask, and a service needs it to
			// start an activity.
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			ResolveInfo resolved = pm.resolveActivity(intent, 0);
			if ((resolved == null) || (!resolved.activityInfo.packageName.equals(Globals.gamePackage)))
				continue;
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(intent);
			appFound = true;
			showToast("调出体感精灵游戏厅");
			break;
		}
		if (!appFound)
		{
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(Globals.gamePackage);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
			showToast("启动体感精灵游戏厅");
		}
	}

	public void minimize()
	{
		resetState();
		showToast("最小化");
	}
	/**
	 * setRunning(false) stores true in running and hides the help panel; clearing currentPackage
	 * makes the next onForegroundChanged treat any foreground package as new.
	 */
	public void resetState()
	{
		setRunning(false);
		currentPackage = null;
		hideTimer = 0;
	}
	
	/**
	 * Reloads only when idx differs from the last value applied. An idx outside 0–2 loads nothing
	 * but is still remembered, so a later call with the same value is skipped too.
	 */
	public void updateMainIcon(int idx)
	{
		if (idx != lastIcon)
		{
			if (idx == 0)
			{
				Globals.loadImage(this.getResources(), mainIcon, "floating/mainicon1.png");
				updateFloatLeftIcon(0);
			}
			else if (idx == 1)
			{
				Globals.loadImage(this.getResources(), mainIcon, "floating/mainicon2.png");
				updateFloatLeftIcon(1);
			}
			else if (idx == 2)
			{
				Globals.loadImage(this.getResources(), mainIcon, "floating/mainicon3.png");
				updateFloatLeftIcon(2);
			}

			lastIcon = idx;
		}
		
	}
	
	/**
	 * Returning null means clients get no binder; the service works only as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	/**
	 * Command codes: 4 resets key item 0 and announces its hint state, 7 launches the game, 5 and
	 * 8 go to onActionFive and onActionSix, and any other code is ignored. This table differs from
	 * handleModeSwitch's.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("static-access")
	public void handleCommand(int msg)
	{
		switch (msg)
		{
		case 4:
			keyItems.get(0).reset();
			refreshKeyHint(0);
			hintTimer = -1;
			break;
		case 7:
			launchGame();
			break;
		case 5:
			onActionFive();
			break;
		case 8:
			onActionSix();
			break;
		default:
			break;
		}
	}
	/**
	 * With connected false, both icons are hidden whatever visible is. When connected, true shows
	 * the main icon and sets hideTimer to 5, and false swaps to the left icon.
	 */
	@SuppressWarnings("static-access")
	public void setIconVisible(boolean visible)
	{
		if (connected)
		{
			if (visible)
			{
				hideTimer = 5;
				mainIcon.setVisibility(View.VISIBLE);
				leftIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				hideTimer = 0;
				mainIcon.setVisibility(View.INVISIBLE);
				leftIcon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			hideTimer = 0;
			mainIcon.setVisibility(View.INVISIBLE);
			leftIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Help is turned on only when key item 0 has hints enabled, show is true and running is true;
	 * every other combination turns it off. Whenever running is false, the panel is also made
	 * visible.
	 */
	@SuppressWarnings("static-access")
	public void updateBallState(boolean show)
	{
		if ((keyItems.get(0).hintEnabled) && (show) && (running))
		{
			if (helpOverlay != null) {
				helpOverlay.resetHelp(true);
			}
		} else if (helpOverlay != null) {
			helpOverlay.resetHelp(false);
		}
		if (!running) {
			helpOverlay.setPanelVisible(true);
		}
	}
	@SuppressLint("NewApi")
	public void setRunning(boolean running)
	{
		// true clears the running flag, false sets it
		if (running)
		{
			this.running = false;
			setIconVisible(false);
			updateBallState(false);
			helpOverlay.setPanelVisible(true);
		}
		else
		{
			this.running = true;
			updateBallState(true);
			hintTimer = 0;
			helpOverlay.setPanelVisible(false);
		}
		// Here running names the parameter, so each key item gets the argument and not the stored
		// flag; setRunning(true) activates the items while the flag becomes false.
		for (int i = 0; i < keyItems.size(); i++)
		{
			keyItems.get(i).setActive(running);
		}
	}
	
	/**
	 * Maps display rotation to Globals.rotation 0–3. In portrait the value shifts by one:
	 * ROTATION_0 gives 1, ROTATION_90 gives 2, ROTATION_180 gives 3 and ROTATION_270 wraps to 0.
	 * Landscape and any other orientation use the plain mapping, and an unmatched rotation keeps
	 * the previous value.
	 */
	public void updateOrientation()
	{
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (display.getRotation() == Surface.ROTATION_0)
				Globals.rotation = 0;
			else if (display.getRotation() == Surface.ROTATION_90)
				Globals.rotation = 1;
			else if (display.getRotation() == Surface.ROTATION_180)
				Globals.rotation = 2;
			else if (display.getRotation() == Surface.ROTATION_270)
				Globals.rotation = 3;
		}
		else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (display.getRotation() == Surface.ROTATION_0)
				Globals.rotation = 1;
			else if (display.getRotation() == Surface.ROTATION_90)
				Globals.rotation = 2;
			else if (display.getRotation() == Surface.ROTATION_180)
				Globals.rotation = 3;
			else if (display.getRotation() == Surface.ROTATION_270)
				Globals.rotation = 0;
		}
		else if(display.getRotation() == Surface.ROTATION_0)
			Globals.rotation = 0;
		else if (display.getRotation() == Surface.ROTATION_90)
			Globals.rotation = 1;
		else if (display.getRotation() == Surface.ROTATION_180)
			Globals.rotation = 2;
		else if (display.getRotation() == Surface.ROTATION_270)
			Globals.rotation = 3;
	}
	
	/**
	 * First, a change of the overlay height is stored and refreshes the help state. Then, for a
	 * new package or when forced is true, a valid package connects the data store, shows its
	 * config icon and, if a config is loaded and a previous package was recorded, starts running
	 * with hintTimer 8. Any other package resets state and disconnects.
	 */
	public void onForegroundChanged(boolean forced)
	{
		String pkg = Globals.currentAppName(this);
		int overlayHeight = getOverlayHeight();
		if (Globals.lastHeight != overlayHeight)
		{
			Globals.lastHeight = overlayHeight;
			updateBallState(true);
		}
		
		// pkg must be non-null; a null currentPackage never equals it, so the first call always
		// proceeds.
		if ((!pkg.equals(currentPackage)) || (forced))
		{
			GameManager.downloadConfigIfEmpty(pkg, getApplicationContext());
			if (fileNameUtil.isValid(pkg))
			{
				connected = true;
				driverReady = true;
				setIconVisible(false);
				if (dataStore != null)
				{
					dataStore.onConnect();
				}
				updateBallState(true);
				showConfigIcon(pkg);
				// currentPackage still holds the previous package here, so right after resetState,
				// which nulls it, a valid package connects without starting to run.
				if ((Globals.hasConfig()) && (currentPackage != null))
				{
					hintTimer = 8;
					setRunning(true);
				}
			} else {
				resetState();

				// Packages whose name contains "motionelf" keep connected true, so for them
				// setIconVisible(false) shows the left icon; for other packages it hides both
				// icons.
				if (pkg.contains("motionelf"))
				{
					connected = true;
				}
				else
				{
					connected = false;
				}
				setIconVisible(false);
				if (dataStore != null)
				{
					dataStore.onDisconnect();
				}
				updateBallState(false);
				driverReady = false;
			}
			currentPackage = pkg;
		}
	}
	
	/**
	 * Hands the text to toastHandler instead of showing it directly, so callers on other threads
	 * can use it; the toast appears on the handler's thread.
	 */
	public void showToast(String msg)
	{
		Message message = new Message();
		message.obj = msg;
		toastHandler.sendMessage(message);
	}
	

	/**
	 * Toasts whether key item idx has hints enabled and calls updateBallState with that value,
	 * although updateBallState itself reads key item 0.
	 */
	public void refreshKeyHint(int idx)
	{
		if (keyItems.get(idx).hintEnabled)
		{
			showToast("显示按键提示");
			updateBallState(true);
		}
		else
		{
			showToast("关闭按键提示");
			updateBallState(false);
		}
	}
	
	public void showConfigIcon(String packageName)
	{
		// Looks for ewm.png under files/cfg/<package>; for example, com.example.game gives
		// <filesDir>/cfg/com.example.game/ewm.png. Without that file, key item 3 falls back to its
		// default image.
		String configFile = getFilesDir().getAbsolutePath() + "/cfg/" + packageName + "/" +"ewm.png";
		File iconFile = new File(configFile);
		KeyItem keyItem = keyItems.get(3);
		if (iconFile.exists()){
			Globals.loadImageFile(keyItem.view, configFile);
		}else{
			Globals.loadImage(this.getResources(), keyItem.view, Globals.imagePath(3, false));
		}
	}
	
	/**
	 * Adds a full-screen transparent layer at the top left that starts disabled and invisible; its
	 * listeners disable and hide it again on the first event they get.
	 */
	public void createTouchLayout()
	{
		touchLayout = new LinearLayout(this);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		touchLayout.setLayoutParams(layoutParams);
		touchLayout.setEnabled(false);
		touchLayout.setVisibility(View.INVISIBLE);
		touchLayout.setOnGenericMotionListener(new GenericMotionListener(this));
		touchLayout.setOnTouchListener(new TouchListener(this));
		// Not focusable and not touch-modal, so key input and touches outside the layer still
		// reach other windows; FLAG_SPLIT_TOUCH lets multi-touch split across windows.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(LayoutParams.TYPE_SYSTEM_ERROR,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_SPLIT_TOUCH,
				PixelFormat.TRANSLUCENT);
		// Overrides the TRANSLUCENT format given in the constructor.
		windowParams.format = PixelFormat.TRANSPARENT;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(touchLayout, windowParams);
		
	}

	/**
	 * Mode codes: 0 announces key item 0's hint state without resetting it, 1 launches the game, 2
	 * minimizes, and 5 and 6 go to onActionFive and onActionSix; other codes are ignored.
	 */
	public void handleModeSwitch(int cmd)
	{
		switch (cmd)
		{
		case 0:
			refreshKeyHint(0);
			hintTimer = -1;
			break;
		case 1:
			launchGame();
			break;
		case 2:
			minimize();
			break;
		case 5:
			onActionFive();
			break;
		case 6:
			onActionSix();
			break;
		default:
			break;
		}
	}
	void onActionFive(){
		
	}
	void onActionSix(){
		
	}
	
	/**
	 * Moves the main icon to the raw touch position plus offsetX and offsetY, but only once the
	 * finger has moved at least 3 px on either axis from the last applied position. For example,
	 * from (100, 200) a move to (102, 201) is ignored and (104, 201) moves the icon. The reference
	 * updates only on a move, so slow drags add up until they cross the threshold.
	 */
	void handleTouchMove(MotionEvent ev){
		float cx = ev.getRawX();
		float cy = ev.getRawY();
		if (Math.abs(cx - lastRawX) >= 3.0F || Math.abs(cy - lastRawY) >= 3.0F) {
			float x = offsetX + cx;
			float y = offsetY + cy;
			floatPositioner.moveTo((int)x, (int)y);
		    lastRawX = cx;
		    lastRawY = cy;
		}
	}
	 
}

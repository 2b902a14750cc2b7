/*
 * Once per second while Globals.stopped is false, reads the current app name and reports usage
 * time per config to MobclickAgent. A name is tracked only if a cfg/<name>/ folder exists under
 * the app's files directory, with its start time in window.lastTimestamp. Time is reported when
 * the name changes, or after an hour of tracking, as a PeriodTimeGame event, a per-name event and
 * a per-device-type event. Each change of name separately logs one PeriodTimeAll event. onResume
 * at start and onPause at exit bracket the whole run.
 */
package com.android.motionelf;

import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来统计用户使用习惯的线程
 */
class StatsThread extends Thread
{
	final FloatingWindow window;
	
	StatsThread(FloatingWindow window)
	{
		this.window = window;
	}
	
	public void run()
	{
		// 记录当前应用正在使用
		MobclickAgent.onResume(window);
		
		// 程序已关闭则线程退出
		while (!Globals.stopped)
		{
			// 每秒检测一次
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				Log.e("FloatingWidow_ThreadSleepError", e.toString());
			}
			
			// Elapsed time is in whole seconds from System.nanoTime. At 3600 the session is
			// reported and cleared. The change check below then sees null and starts tracking the
			// same name again with a fresh timestamp, so long sessions are reported in hour-long
			// pieces.
			if (window.currentConfigName != null)
			{
				// 计算时间差
				int time = (int)((System.nanoTime() - window.lastTimestamp) / 1000000000);
				
				// 是否满1小时
				if (time >= 3600)
				{
					// 记录两个计数器
					Map<String, String> map = new HashMap<String, String>();
					// Each report carries the config name, the remote type, a PRODUCT%MODEL%BRAND
					// string and the current hour of day.
					map.put("name", window.currentConfigName);
					map.put("remote", String.valueOf(RemoteState.deviceType));
					map.put("box", Build.PRODUCT + "%" + Build.MODEL + "%" + Build.BRAND);
					map.put("time", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
					MobclickAgent.onEvent(window, "PeriodTimeGame", map);
					
					// 把游戏名的“.”无害化
					String eventId = window.currentConfigName.replace(".", "_");
					// Dots in the name become underscores, so a name like a.b is reported under
					// the event id a_b.
					MobclickAgent.onEventValue(window, eventId, map, time);
					
					// 记录不同远程的
					if (RemoteState.deviceType == DeviceType.NA)
						MobclickAgent.onEventValue(window, "Device-NA", map, time);
					else if (RemoteState.deviceType == DeviceType.M3)
						MobclickAgent.onEventValue(window, "Device-M3", map, time);
					else if (RemoteState.deviceType == DeviceType.X9)
						MobclickAgent.onEventValue(window, "Device-X9", map, time);
					else if (RemoteState.deviceType == DeviceType.DE)
						MobclickAgent.onEventValue(window, "Device-De", map, time);
					
					// 重置游戏名
					window.currentConfigName = null;
				}
			}
			
			// 获取当前运行配置的名字
			String configName = Globals.currentAppName(window);
			
			// 当前运行配置已发生变化（配置已切换）
			if (configName.equals(window.currentConfigName) == false)
			{
				// 判断是否有正在被统计的游戏，有的话对其进行统计并清除名字的记录
				if (window.currentConfigName != null)
				{
					// 计算时间差
					int time = (int)((System.nanoTime() - window.lastTimestamp) / 1000000000);
					
					// 记录两个计数器
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", window.currentConfigName);
					map.put("remote", String.valueOf(RemoteState.deviceType));
					map.put("box", Build.PRODUCT + "%" + Build.MODEL + "%" + Build.BRAND);
					map.put("time", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
					MobclickAgent.onEvent(window, "PeriodTimeGame", map);
					
					// 把游戏名的“.”无害化
					String eventId = window.currentConfigName.replace(".", "_");
					MobclickAgent.onEventValue(window, eventId, map, time);
					
					// 记录不同远程的
					if (RemoteState.deviceType == DeviceType.NA)
						MobclickAgent.onEventValue(window, "Device-NA", map, time);
					else if (RemoteState.deviceType == DeviceType.M3)
						MobclickAgent.onEventValue(window, "Device-M3", map, time);
					else if (RemoteState.deviceType == DeviceType.X9)
						MobclickAgent.onEventValue(window, "Device-X9", map, time);
					else if (RemoteState.deviceType == DeviceType.DE)
						MobclickAgent.onEventValue(window, "Device-De", map, time);
					
					// 重置游戏名
					window.currentConfigName = null;
				}
			
				// 判断当前的游戏目录是否存在，存在就记录
				String configFilePath = window.getFilesDir().getAbsolutePath() + "/cfg/" + configName + "/";
				
				// A name with no config folder is not tracked, so currentConfigName stays null and
				// this block runs again every second until a folder appears.
				if ((new File(configFilePath)).exists())
				{
					window.currentConfigName = configName;
					window.lastTimestamp = System.nanoTime();
				}
			}
			
			// 当前运行配置已发生变化（进入新配置）
			if (configName.equals(window.pendingConfigName) == false)
			{
				// pendingConfigName is kept apart from currentConfigName, so PeriodTimeAll fires
				// on every name change, whether or not the config folder exists.
				window.pendingConfigName = configName;
				
				// 记录一次事件
				MobclickAgent.onEvent(window, "PeriodTimeAll", configName);
			}
		}
		
		// 线程退出时结束统计
		MobclickAgent.onPause(window);
	}
}

package com.android.motionelf;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A game's key map. Its file is framed as the gpad files are: one line that Rc4Decoder turns into
 * the lines INFO,<title>,<provider> and KEY,<group>,<code>,<type>,<x>,<y>,<visible 0|1>,<label>.
 */
public class KeyConfig
{
	public static KeyConfig current = new KeyConfig();
	
	public ArrayList<KeyMapping> mappings = new ArrayList<KeyMapping>();
	
	/**
	 * No map: an empty one, with no title or provider.
	 */
	public static KeyConfig none()
	{
		ConfigInfo.title = "";
		ConfigInfo.provider = "";
		return new KeyConfig();
	}
	
	/**
	 * Reads the map and its ConfigInfo; a file that is missing or unreadable gives an empty map.
	 */
	public static KeyConfig read(File file)
	{
		KeyConfig config = none();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String content = Rc4Decoder.decrypt(reader.readLine(), "motionelf");
			reader.close();
			
			for (String line : content.split("\r?\n"))
			{
				String[] items = line.split(",", 8);
				if (items[0].equals("INFO") && items.length >= 3)
				{
					ConfigInfo.title = items[1];
					ConfigInfo.provider = items[2];
				}
				else if (items[0].equals("KEY") && items.length >= 8)
				{
					KeyMapping item = new KeyMapping();
					item.group = Integer.parseInt(items[1]);
					item.code = Integer.parseInt(items[2]);
					item.type = Integer.parseInt(items[3]);
					item.x = Float.parseFloat(items[4]);
					item.y = Float.parseFloat(items[5]);
					item.visible = items[6].equals("1");
					item.label = items[7];
					config.mappings.add(item);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("KeyConfig.read", file + ": " + e);
			return none();
		}
		return config;
	}
}

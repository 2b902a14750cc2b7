package com.android.motionelf;

import android.content.Context;

import java.io.File;

/**
 * Decides whether a package is a known game (it has a folder files/cfg/<package>/) and loads its
 * key map for the current remote.
 */
public class FileNameUtil
{
	private final Context context;
	
	public FileNameUtil(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The id of the first file in dir whose name ends in ext (the name less ext), else "null".
	 */
	public static String findByExtension(String dir, String ext)
	{
		File[] files = new File(dir).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.getName().endsWith(ext))
					return file.getName().substring(0, file.getName().length() - ext.length());
			}
		}
		return "null";
	}
	
	public boolean isValid(String pkg)
	{
		String dir = context.getFilesDir().getAbsolutePath() + "/cfg/" + pkg + "/";
		if (pkg.length() == 0 || !new File(dir).isDirectory())
			return false;
		
		String ext = null;
		if (Globals.isM3Mode())
			ext = ".m3.cfg";
		else if (Globals.isStandardMode())
			ext = ".x9.cfg";
		else if (Globals.isExtendedMode())
			ext = ".de.cfg";
		
		String id = ext == null ? "null" : findByExtension(dir, ext);
		KeyConfig.current = id.equals("null") ? KeyConfig.none() : KeyConfig.read(new File(dir, id + ext));
		return true;
	}
}

/*
 * Creates the key/value table named by Provider.tableName, with an autoincrement _id, when the
 * database file is first made.
 */
package com.android.motionelf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper
{
	public DbHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + Provider.tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
	}
	
	/**
	 * Upgrades do nothing, so a higher version keeps the old table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}

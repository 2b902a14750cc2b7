/*
 * Exercises the settings content provider through the ContentResolver: inserts, queries on the
 * table and on row URIs, updates, deletes and MIME types. valueOf joins the value column of every
 * returned row with commas, so an empty string means no row matched.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

public class ProviderTest extends ServiceTestBase
{
	private ContentValues row(String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		return values;
	}
	
	private String valueOf(Uri uri, String where, String... args)
	{
		Cursor cursor = context().getContentResolver().query(uri, null, where, args, null);
		StringBuilder values = new StringBuilder();
		while (cursor.moveToNext())
			values.append(values.length() > 0 ? "," : "").append(cursor.getString(cursor.getColumnIndex("value")));
		cursor.close();
		return values.toString();
	}
	
	@Test
	public void rowsAreAddedReadChangedAndRemoved()
	{
		ContentResolver resolver = context().getContentResolver();
		Uri a = resolver.insert(SettingsContract.contentUri, row("A", "1"));
		Uri b = resolver.insert(SettingsContract.contentUri, row("B", "2"));
		// insert returns the table URI with the new row's id appended.
		assertEquals(ContentUris.withAppendedId(SettingsContract.contentUri, ContentUris.parseId(a)), a);
		assertEquals("1,2", valueOf(SettingsContract.contentUri, null));
		assertEquals("2", valueOf(b, null));
		assertEquals("1", valueOf(a, "key = ?", "A"));
		// On a row URI the selection narrows further: key B does not match row A, so nothing comes
		// back.
		assertEquals("", valueOf(a, "key = ?", "B"));
		
		assertEquals(1, resolver.update(SettingsContract.contentUri, row("A", "3"), "key = ?", new String[] {"A"}));
		assertEquals(1, resolver.delete(SettingsContract.contentUri, "key = ?", new String[] {"B"}));
		assertEquals("3", valueOf(SettingsContract.contentUri, null));
		
		assertTrue(resolver.getType(SettingsContract.contentUri).startsWith("vnd.android.cursor.dir/"));
		assertTrue(resolver.getType(a).startsWith("vnd.android.cursor.item/"));
	}
	
	@Test
	public void aRowUriChangesAndRemovesThatRowAlone()
	{
		ContentResolver resolver = context().getContentResolver();
		resolver.insert(SettingsContract.contentUri, row("A", "1"));
		Uri b = resolver.insert(SettingsContract.contentUri, row("B", "2"));
		assertEquals(1, resolver.update(b, row("B", "3"), null, null));
		// A row URI combined with a selection naming another key matches nothing, so no row
		// changes and 0 is returned.
		assertEquals(0, resolver.update(b, row("B", "4"), "key = ?", new String[] {"A"}));
		assertEquals("1,3", valueOf(SettingsContract.contentUri, null));
		// The delete counts one row because the row URI and the key selection both point at B.
		assertEquals(1, resolver.delete(b, "key = ?", new String[] {"B"}));
		assertEquals("1", valueOf(SettingsContract.contentUri, null));
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void anUnknownUriIsRefused()
	{
		// A path the provider does not match makes query throw IllegalArgumentException.
		context().getContentResolver().query(Uri.parse("content://com.android.motionelf/other"), null, null, null, null);
	}
	
	@Test
	public void theServiceKeepsTheVersionRows()
	{
		start();
		// Before the service hears of any remote, REMOTE_CURRENT holds 0.
		assertEquals("0", valueOf(SettingsContract.contentUri, "key = ?", "REMOTE_CURRENT"));
		
		// the driver reports an X9 remote: the next tick shows it
		service.deviceTypeHandler.sendEmptyMessage(DeviceType.X9);
		// idle runs the queued device-type message on the main looper before the row is read back.
		idle();
		assertEquals(String.valueOf(DeviceType.X9), valueOf(SettingsContract.contentUri, "key = ?", "REMOTE_CURRENT"));
	}
}

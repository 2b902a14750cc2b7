/*
 * Serves one SQLite table, dict in prod.db, through DbHelper as a content provider under the
 * com.android.motionelf authority. Two URI forms are matched: key for the whole table and key/#
 * for one row by _id. For a single-row URI, delete and update append an _id condition to the
 * caller's selection, and query puts one in front of it. Writes notify observers only when exactly
 * one row changed or an insert got a row id. query and getType reject other URIs with
 * IllegalArgumentException.
 */
package com.android.motionelf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class Provider extends ContentProvider
{
  /**
   * Codes 1 and 2 stand for the table and single-row URIs; an unmatched URI gives NO_MATCH, which
   * is -1.
   */
  private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  public static String databaseName = "prod.db";
  public static String tableName = "dict";

  DbHelper dbHelper;

  static
  {
    uriMatcher.addURI("com.android.motionelf", "key", 1);
    uriMatcher.addURI("com.android.motionelf", "key/#", 2);
  }

  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // For key/7 the selection becomes the caller's selection AND _id=?, with 7 appended to the
    // arguments; any other URI deletes by the caller's selection alone.
    if (uriMatcher.match(uri) == 2) {
      selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
      selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
    }

    int ret = db.delete(tableName, selection, selectionArgs);

    // Only a one-row delete notifies; deleting several rows or none sends nothing.
    if (ret == 1) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return ret;
  }

  public String getType(Uri uri)
  {
    String ret = "";
    switch (uriMatcher.match(uri))
    {
    case 1:
      ret = "vnd.android.cursor.dir/org.tormeren.dict";
      break;
    case 2:
      ret = "vnd.android.cursor.item/org.tormeren.dict";
      break;
    default:
      throw new IllegalArgumentException("未知Uri:" + uri);
    }

    return ret;
  }

  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // _id is the null-column hack, so an empty ContentValues still inserts a row; a failed insert
    // returns -1, which leaves the result null.
    long rowId = db.insert(tableName, "_id", values);
    Uri finalUri = null;

    if (rowId > 0L) {
      finalUri = ContentUris.withAppendedId(uri, rowId);
      getContext().getContentResolver().notifyChange(finalUri, null);
    }

    return finalUri;
  }

  public boolean onCreate()
  {
    dbHelper = new DbHelper(getContext(), databaseName, 1);
    return true;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = null;
    switch (uriMatcher.match(uri))
    {
    case 1:
      cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
      break;
    case 2:
      // The id comes from the last path segment and leads the clause; for example, key/7 with
      // selection value=? gives _id=7 and value=?.
      String where = "_id=" + ContentUris.parseId(uri);
      if ((selection != null) && (!"".equals(selection))) {
        where = where + " and " + selection;
      }
      cursor = db.query(tableName, projection, where, selectionArgs, null, null, sortOrder);
      break;
    default:
      throw new IllegalArgumentException("未知Uri:" + uri);
    }

    return cursor;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    if (uriMatcher.match(uri) == 2) {
      selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
      selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
    }
    int ret = db.update(tableName, values, selection, selectionArgs);

    if (ret == 1) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return ret;
  }
}

/*
 * Content URI of the settings provider's key table, which is queried by key.
 */
package com.android.motionelf;

import android.net.Uri;

public class SettingsContract
{
	public static final Uri contentUri = Uri.parse("content://com.android.motionelf/key");
}

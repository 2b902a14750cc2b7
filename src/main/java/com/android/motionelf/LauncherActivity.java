/*
 * Entry activity with no UI: it starts the FloatingWindow service and finishes at once, so only
 * the service stays running.
 */
package com.android.motionelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the overlay service and finishes.
 */
public class LauncherActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startService(new Intent(this, FloatingWindow.class));
		finish();
	}
}

/*
 * Listens for USB detach broadcasts and ends the host connection when the removed device is the
 * one the loaded config belongs to.
 */
package com.android.motionelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

class DetachReceiver extends BroadcastReceiver
{

	final GamepadUsbHost host;

	DetachReceiver(GamepadUsbHost host)
	{
		this.host = host;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();


		Log.e("============Examplepad UsbSock============", action);

		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
		{
			UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Detaches of other devices are ignored. disconnect clears connected, which ends the
			// UsbHostThread read loop.
			if (host.isCurrentDevice(detachedDevice))
			{
				host.disconnect();
			}
		}
	}
}

/*
 * Hands each USB attach broadcast's device to a GamepadUsbHost, which posts the device message
 * only when it loads a config for that device.
 */
package com.android.motionelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class AttachReceiver extends BroadcastReceiver
{
	final GamepadUsbHost host;
	
	AttachReceiver(GamepadUsbHost host)
	{
		this.host = host;
	}
	
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts with any other action are ignored.
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
		{
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (host.tryLoadDeviceConfig(device))
				host.postDeviceMessage(device);
		}
	}
}

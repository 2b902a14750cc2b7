/*
 * Handles the result broadcast of a USB permission request for the device matching the loaded
 * config.
 */
package com.android.motionelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class PermissionReceiver extends BroadcastReceiver {
    
	final GamepadUsbHost host;

	PermissionReceiver(GamepadUsbHost host) {
		this.host = host;
	}
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		synchronized (this) {
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// A grant starts the read thread. A denial disconnects, which sends the disable
			// command and invalidates the config so the device can be offered again.
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				if (host.isCurrentDevice(device)) {
					host.startUsbHostThread(device);
				}	
			} else {
				if (host.isCurrentDevice(device)) {
					host.disconnect();
				}	
			}
		}
	}
}

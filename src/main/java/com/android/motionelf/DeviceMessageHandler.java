/*
 * Runs on the looper of the thread that built the host, and turns the UsbDevice in each posted
 * message into the attach dialog.
 */
package com.android.motionelf;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

class DeviceMessageHandler extends Handler 
{
    final GamepadUsbHost host;

	DeviceMessageHandler(GamepadUsbHost host) {
		this.host = host;
    }


    public void handleMessage(Message msg) {
		host.showAttachDialog(host.context, (UsbDevice)msg.obj);
	}

}

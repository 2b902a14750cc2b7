/*
 * Registers the host's broadcast receivers with its context and runs the initial device scan, on a
 * thread other than the one that created the host.
 */
package com.android.motionelf;

import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

class ReceiverRegisterThread extends Thread 
{
    final GamepadUsbHost host;
    
    ReceiverRegisterThread(GamepadUsbHost host) 
    {
    	this.host = host;
    }
    
    public void run() 
    {
	    IntentFilter filter = new IntentFilter(GamepadUsbHost.ACTION_USB_PERMISSION);
		host.context.registerReceiver(host.permissionReceiver, filter);
	    // The permission receiver is registered first so that results for devices found by this
	    // scan are delivered. Listening for attach and detach begins only after the scan.
	    host.scanDevices();
        
        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		host.context.registerReceiver(host.attachReceiver, filter);
	    
        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		host.context.registerReceiver(host.detachReceiver, filter);
    }
}

/*
 * Dialog "yes" button bound to one device. It asks the host to open the device, which starts
 * reading at once if permission is held or else requests permission from the system, then closes
 * the dialog.
 */
package com.android.motionelf;

import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;

class PermissionClickListener implements DialogInterface.OnClickListener
{
    final GamepadUsbHost host;
    private final UsbDevice device; 	

    PermissionClickListener(GamepadUsbHost host, UsbDevice device)
    {
        this.host = host;
        this.device = device;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        host.requestDevicePermission(device);
        dialog.cancel();
    }
}

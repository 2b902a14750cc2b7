/*
 * Dialog "no" button: marks the loaded gamepad config invalid so a later scan or attach can load
 * one again, then closes the dialog.
 */
package com.android.motionelf;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{

    final GamepadUsbHost host;
    CancelClickListener(GamepadUsbHost host)
    {
        this.host = host;
        
    }
    
    public void onClick(DialogInterface dialog, int which) {
        host.config.valid = false;
        dialog.cancel();
    }
}

/*
 * Reader for one device. It checks the config's interface, endpoint and packet size against the
 * device, opens it, and polls the endpoint with bulk transfers, passing each full packet through
 * host.buildReport and host.sendReport. It runs until host.connected, host.exiting or
 * host.killReceive ends the loop, then releases the interface, closes the connection and sends the
 * disable command.
 */
package com.android.motionelf;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

class UsbHostThread extends Thread
{
    final GamepadUsbHost host;
    private final UsbDevice device;
    
    UsbHostThread(GamepadUsbHost host, UsbDevice device)
    {
        this.host = host;
        this.device = device;
    }

    public void run()
    {
        UsbInterface usbif = null;
        if(host.config.interfaceIndex >= 0 && host.config.interfaceIndex < device.getInterfaceCount())
        {
            usbif = device.getInterface(host.config.interfaceIndex);
        }

        // Out-of-range indices, or a packet larger than readBuffer, stop the thread here before
        // any open, and the disable command is still sent.
        if(usbif == null
                || host.config.endpointIndex < 0 || host.config.endpointIndex >= usbif.getEndpointCount()
                || host.config.packetSize < 0 || host.config.packetSize > host.readBuffer.length)
        {
            Log.e("============Examplepad UsbSock============", "device config out of range");
            host.onStateChanged(DeviceMode.USB_HOST, false);
            return;
        }

        host.endpoint = usbif.getEndpoint(host.config.endpointIndex);
        // openDevice returns null when the device cannot be opened, and the loop is then skipped.
        host.connection = host.usbManager.openDevice(device);

        if(host.connection != null)
        {
            // Sets connected and sends the enable command. disconnect clears connected from a
            // receiver to end the loop.
            host.onStateChanged(DeviceMode.USB_HOST, true);
            Log.d("============Examplepad UsbSock============", "createUsbHostProcessDe");
            boolean claimed = false;


            while(host.connected && !host.exiting)
            {
                if(!host.killReceive)
                {
                    // The interface is claimed only while FloatingWindow.driverReady is true and
                    // released when it becomes false; meanwhile the thread polls once a second.
                    if(FloatingWindow.driverReady)
                    {
                        if(!claimed)
                        {
                            // force=true detaches any kernel driver from the interface.
                            host.connection.claimInterface(usbif, true);
                            claimed = true;
                        }

                        // Waits up to 3000 ms. A short read, timeout or negative error length
                        // sleeps 100 ms and retries; only a read of exactly packetSize is
                        // translated.
                        int len = host.connection.bulkTransfer(host.endpoint, host.readBuffer, host.config.packetSize, 3000);

                        if(len != host.config.packetSize)
                        {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            host.buildReport(host.readBuffer);
                            host.sendReport(host.report);
                        }
                    }
                    else
                    {
                        if(claimed)
                        {
                            host.connection.claimInterface(usbif, false);
                            host.connection.releaseInterface(usbif);
                            claimed = false;
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    Log.i("KillReceive", "Yes");
                    break;
                }
            }

            Log.d("============Examplepad UsbSock============", "createUsbHostProcessDe ending......................");

            // Cleanup runs whether the loop ended through a flag or through the break.
            if(host.connection != null)
            {
                host.connection.claimInterface(usbif, false);
                host.connection.releaseInterface(usbif);
                host.connection.close();
            }
        }
        else
        {
            Log.e("============Examplepad UsbSock============", "connectionDe open failed");
        }

        // Reached on every path after the range check, so the disable command goes out even when
        // the open failed.
        host.onStateChanged(DeviceMode.USB_HOST, false);
    }
}

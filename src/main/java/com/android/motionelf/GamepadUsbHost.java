/*
 * Connects one USB gamepad at a time to FloatingWindow.dataStore. It first finds an attached
 * device whose vid/pid config file loads, then asks the user through a system dialog and obtains
 * USB permission, after which UsbHostThread polls the device. Each packet is translated through
 * the shared config (axis, button and hat positions) into a 6-byte report and sent as a 0x30
 * command, between 0x31 enable and disable commands. The config, the connected, exiting and
 * killReceive flags, readBuffer and report are shared by the receivers, the handler and the reader
 * thread. scanDevices must run before requestDevicePermission, because it sets usbManager and
 * permissionIntent.
 */
package com.android.motionelf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class GamepadUsbHost {
	Context context;
	
	UsbEndpoint endpoint;
	UsbManager usbManager;
	UsbDeviceConnection connection;

	PendingIntent permissionIntent;
	
	/**
	 * Holds one raw input packet. UsbHostThread rejects a config whose packetSize is larger than
	 * this buffer.
	 */
	byte[] readBuffer = new byte[Globals.USB_READ_BUFFER_SIZE];
	/**
	 * The latest translated report: bytes 0-3 are axes 0-3, and bytes 4-5 are the low and high
	 * bytes of the 16-bit button mask.
	 */
	byte[] report = new byte[6];

	int state = DeviceMode.NONE;

	/**
	 * When true, UsbHostThread leaves its read loop at the next check.
	 */
	boolean killReceive = false;
	boolean init = false;
	boolean ready = false;
	
	/**
	 * When true, no new reader thread starts and a running read loop ends.
	 */
	boolean exiting = false;
	
	boolean stick = false;
	/**
	 * True from a successful openDevice until onStateChanged(USB_HOST, false). The read loop runs
	 * only while it is set.
	 */
	boolean connected = false;

	/**
	 * A single config shared by all threads. Once valid, it is bound to config.vendorId/productId
	 * and blocks loading any other device's config.
	 */
	GamepadConfig config = new GamepadConfig();


	static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	/**
	 * The receivers and the handler are created in field initializers, so they exist before the
	 * constructor starts ReceiverRegisterThread.
	 */
	final BroadcastReceiver detachReceiver = new DetachReceiver(this);

	final BroadcastReceiver permissionReceiver = new PermissionReceiver(this);

	public Handler handler = new DeviceMessageHandler(this);

	final BroadcastReceiver attachReceiver = new AttachReceiver(this);

	public GamepadUsbHost(Context context) {
		this.context = context;
		Log.e("============Examplepad UsbSock============", "Usb Host Create");
		// Receiver registration and the first device scan run on a separate thread, not the
		// caller's.
		new ReceiverRegisterThread(this).start();
	}

	// Maps a raw 8- or 16-bit axis reading to a signed value in [-127, 127]
	private byte readAxis(int axis, byte[] data)
	{
		byte value = 0;
		// An unmapped index, or one past the packet, leaves the axis at 0.
		if(config.axes[axis].byteIndex >= 0 && config.axes[axis].byteIndex < data.length)
		{
			// The low byte is read as unsigned 0-255.
			int v = data[config.axes[axis].byteIndex] & 0xFF;

			if(config.axes[axis].highByteIndex >= 0 && config.axes[axis].highByteIndex < data.length)
			{
				v |= (data[config.axes[axis].highByteIndex] <<8) & 0xFF00;
				// With a high byte the value is little-endian 16-bit, and the short cast
				// sign-extends it: 0xFF,0xFF gives -1, not 65535.
				v = (short)v;
			}

			// The value is normalised around center by range and clamped to [-1, 1]. With the
			// defaults 128/128, a raw 255 gives 127/128 and then 126, and a raw 0 gives -1 and
			// then -127.
			float fv = (float)(v-config.axes[axis].center)/config.axes[axis].range;

			if(fv > 1)
			{
				fv = 1;
			}

			if(fv < -1)
			{
				fv = -1;
			}

			value = (byte)(fv*127);
		}

		return value;
	}



	/**
	 * The dialog is not cancelable, so one of the two buttons decides. "Yes" requests permission
	 * for this device; "no" invalidates the config.
	 */
	void showAttachDialog(Context context, UsbDevice device)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Examplepad手柄助手");
        builder.setMessage("检测到【"+config.name+"】手柄插入，是否让Examplepad手柄助手帮你自动适配游戏?").setCancelable(false)
               .setPositiveButton("是", new PermissionClickListener(this, device))
               .setNegativeButton("否", new CancelClickListener(this));
        AlertDialog alertDialog = builder.create();
        // TYPE_SYSTEM_ALERT lets the dialog appear from a non-activity context. It needs the
        // system alert window permission.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
	}


	private int readHat(byte[] data)
	{
		// 0xF means no direction. buildReport sets d-pad bits only for values 0-7.
		int value = 0xF;
		if(config.hat.byteIndex >= 0 && config.hat.byteIndex < data.length)
		{
			value = data[config.hat.byteIndex];
			// The byte is sign-extended before the shift, so the mask keeps only the 4-bit field.
			// For example, 0xF3 with bitOffset 4 gives 0xF.
			value = (value >> config.hat.bitOffset) & 0xF;
		}

		return value;
	}
	
	
	private boolean readButton(int btn, byte[] data)
	{
		boolean pressed = false;

		// Unmapped buttons (byteIndex -1) and indices past the packet read as released.
		if(config.buttons[btn].byteIndex >= 0 && config.buttons[btn].byteIndex < data.length
				&& (data[config.buttons[btn].byteIndex] & (1<<config.buttons[btn].bitOffset)) != 0)
		{
			pressed = true;
		}

		return pressed;
	}

	final void scanDevices()
	{
		// This sets usbManager and permissionIntent, which requestDevicePermission and
		// UsbHostThread rely on.
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

		final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		UsbDevice device = null;
		
		// Once one device's config loads, config.valid is set and tryLoadDeviceConfig refuses
		// later devices in this loop while it stays valid.
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			if (tryLoadDeviceConfig(device)) {
				postDeviceMessage(device);
			}
		}
	}



	/**
	 * Sends the disable command, clears connected so a running read loop stops, and invalidates
	 * config so the next attach or scan can load one again.
	 */
	final void disconnect() {
		onStateChanged(DeviceMode.USB_HOST, false);
		config.valid = false;
	}

	void startUsbHostThread(UsbDevice device) {
		// No new reader starts during shutdown or while a connection is up.
		if (!exiting && !connected)
			new UsbHostThread(this, device).start();
	}



	void buildReport(byte[] data)
	{
		report[0] = readAxis(0, data);
		report[1] = readAxis(1, data);
		report[2] = readAxis(2, data);
		report[3] = readAxis(3, data);
		
		byte lt = readAxis(4, data);
		byte rt = readAxis(5, data);
		
		int buttons = 0;

		// Axes 4 and 5 act as triggers. Above 64, about half travel, they set bits 12 and 13.
		if(lt > 64)
		{
			buttons |= 0x1000;
		}

		if(rt > 64)
		{
			buttons |= 0x2000;
		}
		
		// Configured buttons 0-15 map to the same bit numbers, so they are ORed with the trigger
		// and d-pad bits. For example, button 12 and the left trigger share 0x1000.
		for(int i = 0; i < 16; i++)
		{
			if(readButton(i, data))
			{
				buttons |= (1 << i);
			}
		}

		// Hat values 0-7 go clockwise from up onto bit 0 up, bit 1 right, bit 2 down and bit 3
		// left, and diagonals set two bits. For example, hat 3 gives 0x06.
		int dpad = readHat(data);
		
		if(dpad == 0)  //UP
		{
			buttons |= 1;
		}
		else if(dpad == 1)  //UP-RIGHT
		{
			buttons |= (1 | 2);
		}
		else if(dpad == 2)  //RIGHT
		{
			buttons |= 2;
			
		}
		else if(dpad == 3)  //DOWN-RIGHT
		{
			buttons |= (2 | 4);
			
		}
		else if(dpad == 4)  //DOWN
		{
			buttons |= 4;
		}
		else if(dpad == 5)  //DOWN-LEFT
		{
			buttons |= (4 | 8);
			
		}
		else if(dpad == 6)  //LEFT
		{
			buttons |= 8;
			
		}
		else if(dpad == 7)  //UP-LEFT
		{
			buttons |= (1 | 8);
		}
		
		// The low byte comes first: mask 0x2006 gives report[4]=0x06 and report[5]=0x20.
		report[4] = (byte)(buttons & 0xFF);
		report[5] = (byte)((buttons>>8) & 0xFF);
	}


	/**
	 * Hands the device to handler, so the dialog is built on the handler's looper thread rather
	 * than on the calling thread.
	 */
	final void postDeviceMessage(UsbDevice device) {
		Message message = new Message();
		message.obj = device;
		handler.sendMessage(message);
	}


	/**
	 * If permission is already held, the reader starts at once. Otherwise the system answers later
	 * through permissionIntent, which reaches PermissionReceiver.
	 */
	final void requestDevicePermission(UsbDevice device) {
		if (usbManager.hasPermission(device)) {
			startUsbHostThread(device);
		} else {
			usbManager.requestPermission(device, permissionIntent);
		}
	}


	public int onStateChanged(int mode, boolean start)
	{
		int ret = -1;

		// Only USB_HOST mode has an effect. The command goes out before connected changes, and the
		// return value is always -1.
		if(mode == DeviceMode.USB_HOST)
		{
			if(start)
			{
				sendModeCommand(true);
				connected = true;
			}
			else
			{
				sendModeCommand(false);
				connected = false;
			}
		}

		return ret;
	}


	void resetConfig()
	{
		// Marks every button, every axis and the hat as unmapped with index -1, which the readers
		// treat as absent.
		for(int i = 0; i < 16; i++)
		{
			config.buttons[i].byteIndex = -1;
			config.buttons[i].bitOffset = 0;
		}

		for(int i = 0; i < 6; i++)
		{
			config.axes[i].byteIndex = config.axes[i].highByteIndex = -1;
			// The defaults of 128/128 suit an unsigned 8-bit axis that rests at its midpoint.
			config.axes[i].center = 128;
			config.axes[i].range = 128;
		}
		
		config.hat.byteIndex = -1;
		config.hat.bitOffset = 0;
	}

	
	public void sendModeCommand(boolean enable) 
	{
		if(FloatingWindow.dataStore != null)
		{
			// Bytes past index 7, if COMMAND_SIZE allows them, stay zero from allocation. Nothing
			// is sent when dataStore is null.
			byte[] data = new byte[Globals.COMMAND_SIZE];
			
			data[0] = (byte) 0x31;
			if(enable)
			{
				data[1] = (byte) 1;
			}
			else
			{
				data[1] = (byte) 0;
			}
			
			data[2] = (byte) 0;
			data[3] = (byte) 0;
			data[4] = (byte) 0;
			data[5] = (byte) 0;
			data[6] = (byte) 0;
			data[7] = (byte) 0;
			
			FloatingWindow.dataStore.sendData(data);
		}
	}
	

	public void sendReport(byte[] data) 
	{
		if(FloatingWindow.dataStore != null)
		{
			// This local buffer shadows the report field. data must hold at least 6 bytes.
			byte[] report = new byte[Globals.COMMAND_SIZE];
			
			// Command 0x30, followed by the six report bytes.
			report[0] = (byte) 0x30;
			report[1] = data[0];
			report[2] = data[1];
			report[3] = data[2];
			report[4] = data[3];
			report[5] = data[4];
			report[6] = data[5];
			report[7] = (byte) 0;
			
			FloatingWindow.dataStore.sendData(report);
		}
	}


	boolean tryLoadDeviceConfig(UsbDevice device) {
		boolean flag = true;
		Log.e("============Examplepad UsbSock============", "isDeviceDe, valid:"+config.valid);
		// Returns true only when no config is loaded yet and this device's file loads. The stored
		// ids then bind the config to this device for isCurrentDevice.
		if (!config.valid) {
			// Integer.toHexString gives lowercase hex with no padding. For example, vendor 0x0A12
			// and product 0x0001 give vid_a12_pid_1.cfg.
			String file = "vid_"+Integer.toHexString(device.getVendorId())+"_pid_"+Integer.toHexString(device.getProductId())+".cfg";
			if(loadCfgFile(file))
			{
				config.valid = true;
				config.vendorId = device.getVendorId();
				config.productId = device.getProductId();
				flag = true;
			}
			else
				flag = false;
		} else {
			flag = false;
		}

		return flag;
	}



	public boolean loadCfgFile(String file)
	{
		boolean valid = true;
		
		FileInputStream fStream = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		
		// Config files live in a fixed gpad folder on external storage. A missing file returns
		// false without touching config.
		File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/gpad/"+file);

		if(f.exists())
		{
			try
			{
				// Defaults are restored before parsing, so any field a file omits stays unmapped.
				// A failed parse can leave config partly filled, but config.valid stays false.
				resetConfig();
				
				fStream = new FileInputStream(f);
				
				inputReader = new InputStreamReader(fStream, "GB2312");

				bufReader = new BufferedReader(inputReader);
				// Only the first line is read. It holds the whole config as hex-encoded RC4
				// ciphertext. An empty file gives null here and the load fails.
				String content =  bufReader.readLine();
				
				content = Rc4Decoder.decrypt(content, "motionelf");

				ByteArrayInputStream istream = new ByteArrayInputStream(content.getBytes("GB2312"));
				inputReader = new InputStreamReader(istream, "GB2312");

				bufReader = new BufferedReader(inputReader);
				
				String[] items;
				
				while(true)
				{
					content = bufReader.readLine();
					
					// An empty line ends the records, so anything after it is ignored.
					if(content == null || content.equals(""))
					{
						break;
					}
					
					content = content.replace("\r\n", "");
					items = content.split(",");
					
					// Records with fewer than 4 fields are skipped. AXIS needs 6 fields and GLOBAL
					// needs 5; a shorter one, a non-numeric field or a negative index throws and
					// fails the whole load.
					if(items == null || items.length < 4)
					{
						continue;
					}
					
					// KEY,index,byte,bit. Indices of 16 and up are ignored.
					if(items[0].equals("KEY"))
					{
						int key = Integer.valueOf(items[1]);

						if(key < 16 && config.buttons[key] != null)
						{
							config.buttons[key].byteIndex = Integer.valueOf(items[2]);
							config.buttons[key].bitOffset = Integer.valueOf(items[3]);
						}
					}
					else if(items[0].equals("AXIS"))
					{
						int axis = Integer.valueOf(items[1]);
						if(axis < 6)
						{
							config.axes[axis].byteIndex = Integer.valueOf(items[2]);
							config.axes[axis].highByteIndex = Integer.valueOf(items[3]);
							config.axes[axis].center = Integer.valueOf(items[4]);
							config.axes[axis].range = Integer.valueOf(items[5]);
						}
					}
					else if(items[0].equals("HAT"))
					{
						// HAT,_,byte,bit. The second field is not used.
						config.hat.byteIndex = Integer.valueOf(items[2]);
						config.hat.bitOffset = Integer.valueOf(items[3]);
					}
					else if(items[0].equals("GLOBAL"))
					{
						// GLOBAL,interface,endpoint,packetSize,name. These supply the values
						// UsbHostThread checks and the name shown in the dialog.
						config.interfaceIndex = Integer.valueOf(items[1]);
						config.endpointIndex = Integer.valueOf(items[2]);
						config.packetSize = Integer.valueOf(items[3]);
						config.name = items[4];
					}
					
				}
				
				// This closes the in-memory reader; the file stream is closed in finally.
				inputReader.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				valid = false;
			}
			finally
			{
				try { if (fStream != null) fStream.close(); } catch (Exception e) {}
			}
		}
		else
		{
			Log.e("============Examplepad UsbSock============", "cfg file not exist:"+file);
			valid = false;
		}

		// A file that exists and parses counts as valid even if it mapped nothing.
		return valid;
	}
	

	boolean isCurrentDevice(UsbDevice device) {
		Log.e("============Examplepad UsbSock============", "isDeviceCurrentDe, valid:"+config.valid);
		// Matches only while a config is loaded, and only by vendor and product id.
		boolean valid = config.valid;
		if (valid && device.getVendorId() == config.vendorId
				&& device.getProductId() == config.productId) {
			valid = true;
		} else {
			valid = false;
		}
		return valid;
	}


}

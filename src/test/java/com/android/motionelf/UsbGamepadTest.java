/*
 * Attaches simulated USB gamepads through the shadow UsbManager and checks what reaches the
 * driver. A framed gpad config is written per vendor id. startHost then puts a known game in front
 * and sends the driver message that brings up the USB host. A dialog asks to use the pad, and
 * reports queued on PadConnection come back as driver packets.
 */
package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Config(shadows = UsbGamepadTest.PadConnection.class)
public class UsbGamepadTest extends ServiceTestBase
{
	/** A connection whose bulk reads return the reports the test writes to it. */
	@Implements(UsbDeviceConnection.class)
	public static class PadConnection extends ShadowUsbDeviceConnection
	{
		/**
		 * Both fields are static, so they are shared by every connection and kept from one test to
		 * the next. reads counts every bulkTransfer call.
		 */
		static final BlockingQueue<byte[]> reports = new LinkedBlockingQueue<byte[]>();
		static volatile int reads = 0;
		
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
		{
			reads++;
			try
			{
				// Waits at most 100 ms for a report and returns -1 when none comes, so the reader
				// gets a failed read instead of waiting on.
				byte[] report = reports.poll(100, TimeUnit.MILLISECONDS);
				if (report == null)
					return -1;
				// Copies length bytes, so a queued report must be at least that long. Each report
				// here has 8 bytes, the endpoint's packet size.
				System.arraycopy(report, 0, buffer, 0, length);
				return length;
			}
			catch (InterruptedException e)
			{
				return -1;
			}
		}
	}
	
	static final String PAD = "AXIS,0,0,-1,128,128\nAXIS,1,1,-1,128,128\nAXIS,2,2,-1,128,128\nAXIS,3,3,-1,128,128\n"
			+ "AXIS,4,7,-1,0,64\nKEY,4,5,4\nKEY,5,6,4\nHAT,0,6,0\n";
	
	private UsbDevice attach(int vendorId, String config) throws Exception
	{
		// The name holds the vendor id in lowercase hex and product id 11, so vendor 0x79 gives
		// vid_79_pid_11.cfg. A null config writes no file, so the pad has no config.
		if (config != null)
			writeFramed(new File(Environment.getExternalStorageDirectory(), "Android/data/com.android.motionelf/gpad/vid_"
					+ Integer.toHexString(vendorId) + "_pid_11.cfg"), config);
		// One interrupt IN endpoint at address 0x81 with 8-byte packets, inside a class 3 (HID)
		// interface of the only configuration.
		UsbEndpoint in = new UsbEndpoint(0x81, 3, 8, 10);
		UsbInterface pad = new UsbInterface(0, 0, "pad", 3, 0, 0);
		pad.setEndpoints(new Parcelable[] {in});
		UsbConfiguration usbConfig = new UsbConfiguration(1, "pad", 0, 100);
		usbConfig.setInterfaces(new Parcelable[] {pad});
		// The device name ends in the vendor id in decimal, so each vendor id gets its own path,
		// for example 0x79 gives 0121.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/0" + vendorId, vendorId, 0x11, 0, 0, 0, "maker", "pad", "1.0",
				new UsbConfiguration[] {usbConfig}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// true grants permission for the device up front.
		shadowOf((UsbManager) context().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		return device;
	}
	
	/** A known game in front, then the driver's message that creates the USB host. */
	private void startHost() throws Exception
	{
		writeFramed(new File(gameDir("com.example.racer"), "7.x9.cfg"), "INFO,Racer,\n");
		startWithDriver();
		setFront("com.example.racer");
		tick();
		driver.send(2, 0, 0, 0);
		// A receiver registered for ACTION_USB_DEVICE_DETACHED shows the host is up.
		waitFor("the receivers", () -> !shadowOf(context()).getReceiversForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)).isEmpty());
	}
	
	private AlertDialog acceptDialog(String name) throws Exception
	{
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(name));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}
	
	@Test
	public void aConfiguredPadSendsItsReportsToTheDriverUntilDetached() throws Exception
	{
		UsbDevice device = attach(0x79, "GLOBAL,0,0,8,Test Pad\n" + PAD);
		startHost();
		acceptDialog("Test Pad");
		waitFor("gamepad on", () -> driverGot(0x31, 1));
		
		PadConnection.reports.add(new byte[] {(byte) 0xFF, 0, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x10, 0x02, 0x60});
		// Every 0x30 packet received so far must equal the one packet this report maps to.
		waitFor("the report", () -> driverGot(0x30, 126));
		for (byte[] packet : driver.received)
			if (packet[0] == 0x30)
				assertArrayEquals(new byte[] {0x30, 126, -127, 0, 0, 0x12, 0x10, 0}, packet);
		
		// the hat shares its byte with button 5, both pressed: right and button 5
		PadConnection.reports.add(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0, 0, 0x12, 0});
		byte[] rightAndButton5 = {0x30, 0, 0, 0, 0, 0x22, 0, 0};
		waitFor("right and button 5", () -> driver.received.stream().anyMatch(p -> Arrays.equals(rightAndButton5, p)));
		
		// The device goes under the extra name device, the key UsbManager.EXTRA_DEVICE uses.
		context().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra("device", device));
		waitFor("gamepad off", () -> driverGot(0x31, 0));
	}
	
	@Test
	public void onlyAPadWithAConfigGetsTheDialog() throws Exception
	{
		attach(0x80, null);
		startHost();
		// idle lets any queued dialog show before the check, so a missing dialog means the pad
		// without a config was passed over.
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		
		UsbDevice device = attach(0x81, "GLOBAL,0,0,8,Late Pad\n" + PAD);
		// A pad attached after start-up reaches the service through the attach broadcast.
		context().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra("device", device));
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Late Pad"));
	}
	
	@Test
	public void aConfigOutOfRangeEndsTheThreadWithoutReading() throws Exception
	{
		// reads is static, so it is zeroed before this pad attaches.
		PadConnection.reads = 0;
		// GLOBAL's first field is 5 instead of 0. The test expects 0x31, 0 without any 0x31, 1,
		// and no bulk read at all.
		attach(0x79, "GLOBAL,5,0,8,Bad Pad\n" + PAD);
		startHost();
		acceptDialog("Bad Pad");
		waitFor("gamepad off", () -> driverGot(0x31, 0));
		assertFalse(driverGot(0x31, 1));
		assertEquals(0, PadConnection.reads);
	}
}

/*
 * Contract for per-device drivers: UsbDriverMap calls init, and UsbDeviceService calls open and
 * close.
 */
package jp.co.velralio.ssdk.sample.framework.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public interface UsbDriver {
	public void init(UsbDevice device, UsbDeviceConnection con);
	public void open();
	public void close();
}

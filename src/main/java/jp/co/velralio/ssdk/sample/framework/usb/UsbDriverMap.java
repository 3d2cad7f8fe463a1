/*
 * Keeps, in static fields shared across the process, a table from a vendor and product key to a
 * driver class name, and builds drivers from it by reflection. configureMap must run first,
 * because createDriver reads mDriverMap without a null check. createDriver looks up the device's
 * key and falls back to the "default" entry. It then loads the class, instantiates it and calls
 * init. It returns null on any lookup or load failure.
 */
package jp.co.velralio.ssdk.sample.framework.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.util.Map;

/**
 * USBデバイスごとのドライバーを定義するクラスです。
 * 各ドライバークラスはUsbDriverインターフェースを実装する必要があります。
 *
 * @see UsbDriver
 */
class UsbDriverMap {

	private static String TAG = "AuthFW#UsbDriverMap";

	/**
	 * Keeps the caller's map itself, not a copy, so later changes to that map affect lookups.
	 */
	private static Map<String, String> mDriverMap = null;
	private static String mDefaultDriverClassName = null;

	/**
	 * USBデバイスごとのドライバーマップを設定します。
	 * キーは"<vendorID>_<productID>"の形式です。値は、対応するUsbDriverクラスのフルクラス名です。
	 * mapの中に"default"というキーの値が存在するならば、このキーの値はデフォルトドライバーとして登録されます。
	 *
	 * @param driverMap ドライバーマップ
	 */
	static void configureMap(Map<String, String> driverMap) {
		if (driverMap == null) {
			throw new NullPointerException("Driver list is not specified.");
		}

		mDriverMap = driverMap;

		// Null when no "default" entry exists; unmatched devices then get no driver.
		mDefaultDriverClassName = mDriverMap.get("default");
		Log.d(TAG, "default driver : " + mDefaultDriverClassName);
	}

	/**
	 * 該当のデバイスに対してドライバーオブジェクトを作成し、準備します。
	 *
	 * @param device       UsbDeviceオブジェクト
	 * @param con          対象デバイス連接オブジェクト
	 * @return ドライバーオブジェクト
	 */
	static UsbDriver createDriver(UsbDevice device, UsbDeviceConnection con) {
		int devId = device.getDeviceId();
		int proId = device.getProductId();
		int vendorId = device.getVendorId();
		// Decimal ids joined by an underscore; for example, vendor 1234 and product 5678 give
		// "1234_5678", which must match a configured key exactly.
		String key = vendorId + "_" + proId;

		String driverClassName = mDriverMap.get(key);
		if (driverClassName == null) {
			Log.w(TAG, "app does not support this usb device (" + devId + ") : [productId,vendorId] : ["
				+ proId + "," + vendorId + "].");
			if (mDefaultDriverClassName == null) {
				return null;
			}
			driverClassName = mDefaultDriverClassName;
			Log.w(TAG, "app uses the default driver : " + mDefaultDriverClassName);
		}

		// 該当のデバイスに対してドライバーオブジェクトの作成と準備
		return createDriver(driverClassName, device, con);
	}

	/**
	 * ドライバーオブジェクトを作成します。
	 *
	 * @param targetType   ドライバークラスの完全クラス名
	 * @param device       UsbDeviceオブジェクト
	 * @param con          対象デバイス連接オブジェクト
	 * @return ドライバーオブジェクト
	 */
	private static UsbDriver createDriver(String targetType, UsbDevice device, UsbDeviceConnection con) {
		Class<?> targetClass = null;
		try {
			targetClass = Class.forName(targetType);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "failed to load a driver class : " + targetType + " because of class not found.");
		}
		if (targetClass != null) {
			try {
				// Needs an accessible no-argument constructor, or one of the two caught exceptions
				// leads to null. The driver is not opened here; the caller does that.
				UsbDriver driverObj = (UsbDriver) targetClass.newInstance();
				Log.i(TAG, "successfully create a driver instance of " + targetType);
				driverObj.init(device, con);
				return driverObj;
			} catch (InstantiationException e) {
				Log.e(TAG, "failed to instantiate driver object because InstantiationException occurs.");
			} catch (IllegalAccessException e) {
				Log.e(TAG, "failed to instantiate driver object because IllegalAccessException occurs.");
			}
		}
		return null;
	}

}

package jp.co.velralio.ssdk.sample.framework.usb;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 認証フレームワークのUSB加算機サービスです。<br>
 * 認証フレームワークからの要求を処理します。<br>
 * 
 */
public final class UsbDeviceService extends Service {

	public final static String EXTRA_DRIVER_LIST = "DRIVER_LIST";

	private HashMap<String, UsbDriver> mUsbDriverMap = new HashMap<String, UsbDriver>();

	private static final String TAG = "AuthFW:UsbDevServ";

	/** UsbManager */
	private UsbManager mUsbManager;

	/**
	 * Constructor
	 */
	public UsbDeviceService() {
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service onStartCommand");

		// A missing extra is not an error: the service logs and returns without registering
		// receivers or creating drivers.
		Serializable driverList = intent.getSerializableExtra(EXTRA_DRIVER_LIST);
		if (driverList == null) {
			Log.i(TAG, "driver list is not specified.");
			return START_NOT_STICKY;
		}

		// The same extra is read again and cast; a value that is not a HashMap throws
		// ClassCastException here.
		@SuppressWarnings("unchecked")
		Map<String, String> driverMap = (HashMap<String, String>)intent.getSerializableExtra(EXTRA_DRIVER_LIST);
		if (driverMap == null) {
			throw new IllegalArgumentException("Driver map is not specified.");
		}

		// Must run before any permission is granted, because UsbDriverMap.createDriver reads the
		// configured map.
		UsbDriverMap.configureMap(driverMap);

		// UsbEventReceiverを定義する
		mUsbEventReceiver.register(this);

		// UsbPermissionを定義する
		mUsbPermissionReceiver.register(this);

		// UsbManager を取得する
		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		// drivers : UsbDevice に対して、相応しい Driver
		// オブジェクトを作成する

		createDrivers();

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestroy");

		// Drivers are closed before the receivers are unregistered, so a late detach finds an
		// already emptied map.
		destroyDrivers();

		// UsbEventReceiverを解除する
		mUsbEventReceiver.unregister();
		// UsbPermissionReceiverを解除する
		mUsbPermissionReceiver.unregister();
	}

	/**
	 * 接続されている UsbDevice 毎に、相応しい Driver
	 * オブジェクトを作成し、各オブジェクトの init メソッドをコールする。
	 */
	private synchronized void createDrivers() {
		// No driver is created here; each device only gets a permission request, and drivers are
		// added later when the grant broadcast arrives.
		mUsbDriverMap.clear();

		// 接続されている UsbDevice リストを取得する
		HashMap<String, UsbDevice> usbDeviceMap = mUsbManager.getDeviceList();

		// UsbDevice 毎に、相応しい Driver オブジェクトを作成する
		for (String key : usbDeviceMap.keySet()) {
			UsbDevice device = usbDeviceMap.get(key);
			requestPermission(device);
		}
	}

	/**
	 * 各 Driver オブジェクトの close メソッドをコールする。
	 */
	private synchronized void destroyDrivers() {
		for (UsbDriver driver : mUsbDriverMap.values()) {
			driver.close();
		}
		mUsbDriverMap.clear();
	}

	/**
	 * UsbDeviceに対してPermissionを要求する。
	 * @param device 　対象デバイス
	 */
	private void requestPermission(UsbDevice device) {
		// Every request uses the same broadcast intent, so the grant is matched to a device only
		// through the device extra in the reply.
		PendingIntent permissionIntent = UsbDeviceUtil.UsbPermissionReceiver.createIntent(UsbDeviceService.this);
		mUsbManager.requestPermission(device, permissionIntent);
	}

	private UsbDeviceUtil.UsbPermissionReceiver mUsbPermissionReceiver
	= new UsbDeviceUtil.UsbPermissionReceiver() {
		/**
		 * ACTION_USB_PERMISSION のブロードキャストを受信する。
		 *
		 * @param device 許可が得られたデバイス
		 */
		void onPermissionGranted(UsbDevice device) {
			if (device != null) {
				// UsbDevice に対して、相応しい Driver
				// オブジェクトを作成し、そのオブジェクトの init メソッドをコールする。
				createDriver(device);

			} else {
				Log.w(TAG, "permission o.k but failed to get usb device instance.");
			}
		}

		/**
		 * 許可が得られなかった時に呼び出される
		 */
		void onPermissionDenied() {
			Log.w(TAG, "permission denied for device ");
		}
	};

	/**
	 * UsbDevice に対して、相応しい Driver
	 * オブジェクトを作成し、そのオブジェクトの init メソッドをコールする。
	 *
	 * @param device UsbDevice オブジェクト
	 */
	private void createDriver(UsbDevice device) {
		/**
		 * UsbDeviceConnection オブジェクトを取得し、
		 * Driver オブジェクトの init メソッドににこの UsbDeviceConnection オブジェクトを渡す。
		 */
		UsbDeviceConnection devCon = mUsbManager.openDevice(device);
		// openDevice can return null even after a grant; the device is then skipped with no
		// driver.
		if (devCon == null) {
			Log.w(TAG, "permission o.k but failed to get usb device connection instance.");
			return;
		}

		// Drivers are keyed by device name, so a second grant for a device already holding a
		// driver is ignored.
		String key = device.getDeviceName();
		if (mUsbDriverMap.containsKey(key)) {
			// ドライバー作成済みのデバイスは無視する
			devCon.close();
			return;
		}

		// The connection opened above is closed when no driver is found or the name is a
		// duplicate.
		UsbDriver driver = UsbDriverMap.createDriver(device, devCon);
		if (driver == null) {
			Log.w(TAG, "cannot find driver");
			devCon.close();
			return;
		}

		// The driver is added to the map only after open returns; if open throws, it is never
		// stored.
		driver.open();

		// デバイス名からドライバーオブジェクトに変換するマップ
		mUsbDriverMap.put(key, driver);
	}

	/**
	 * USBデバイスの抜去にともない、Driver オブジェクトの close
	 * メソッドをコールする。
	 *
	 * @param device UsbDevice オブジェクト
	 */
	private void destroyDriver(UsbDevice device) {
		String key = device.getDeviceName();
		// Removing before closing means a second detach for the same device finds nothing and does
		// not close twice.
		UsbDriver driver = mUsbDriverMap.remove(key);
		if (driver != null) {
			driver.close();
		}
	}

	private final UsbDeviceUtil.UsbEventBroadcastReceiver mUsbEventReceiver = new UsbDeviceUtil.UsbEventBroadcastReceiver() {

		/**
		 * USBデバイスの接続にともない、対応するDriverを起動し、ドライバーオブジェクトを作成、USBデバイス初期化する。
		 *
		 * @param device USBデバイスインスタンス
		 */
		void onUsbAttached(UsbDevice device) {
			Log.i(TAG, "device (deviceClass:" + device.getDeviceClass() + " productID:" + device.getProductId()
				+ " vendorID:" + device.getVendorId() + ") attached.");
			// USBデバイスが接続された場合、Permissionを要求する
			requestPermission(device);
		}

		/**
		 * USBデバイスの抜去にともない、対応するDriverを停止し、ドライバーオブジェクトを破棄する。
		 *
		 * @param device USBデバイスインスタンス
		 */
		void onUsbDetached(UsbDevice device) {
			Log.i(TAG, "device (deviceClass:" + device.getDeviceClass() + " productID:" + device.getProductId()
				+ " vendorID:" + device.getVendorId() + ") detached.");
			destroyDriver(device);
		}
	};

}

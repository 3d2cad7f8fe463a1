/*
 * Provides two abstract broadcast receiver bases that a service subclasses. The first turns USB
 * attach and detach broadcasts into onUsbAttached and onUsbDetached calls. The second builds the
 * PendingIntent passed to UsbManager.requestPermission and turns the result broadcast into
 * onPermissionGranted or onPermissionDenied. Each base must be registered before it receives
 * anything and unregistered with the same context.
 */
package jp.co.velralio.ssdk.sample.framework.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class UsbDeviceUtil {
	static abstract class UsbEventBroadcastReceiver extends BroadcastReceiver {

		private static final String USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
		private static final String USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";

		private Context mContext;

		void register(Context context) {
			// Kept so that unregister can use the same context; unregister then clears it, so a
			// second call or a call without register does nothing.
			mContext = context;

			IntentFilter filter = new IntentFilter();
			filter.addAction(USB_ATTACHED);
			filter.addAction(USB_DETACHED);
			context.registerReceiver(this, filter);
		}

		void unregister() {
			// 未登録の場合は何もしない
			if (mContext == null) {
				return;
			}
			mContext.unregisterReceiver(this);
			mContext = null;
		}

		abstract void onUsbAttached(UsbDevice device);

		abstract void onUsbDetached(UsbDevice device);

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Null if the broadcast lacks the extra; subclasses receive it without a check.
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			if (USB_ATTACHED.equals(action)) {
				onUsbAttached(device);
			} else if (USB_DETACHED.equals(action)) {
				onUsbDetached(device);
			}
		}
	}

	static abstract class UsbPermissionReceiver extends BroadcastReceiver {
		private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

		private Context mContext;

		static PendingIntent createIntent(Context context) {
			// Request code 0 and one fixed action, so the requests for all devices share this
			// broadcast; devices are told apart by the EXTRA_DEVICE that UsbManager adds to the
			// result.
			return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		}

		void register(Context context) {
			mContext = context;

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_USB_PERMISSION);
			context.registerReceiver(this, filter);
		}

		void unregister() {
			// 未登録の場合は何もしない
			if (mContext == null) {
				return;
			}
			mContext.unregisterReceiver(this);
			mContext = null;
		}

		abstract void onPermissionGranted(UsbDevice device);

		abstract void onPermissionDenied();

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (ACTION_USB_PERMISSION.equals(action)) {
				// A missing extra counts as denied, and the device is read only after a grant.
				boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if (!granted) {
					onPermissionDenied();
					return;
				}
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				onPermissionGranted(device);
			}
		}
	}
}

/*
 * Base for permission-guarded broadcast listeners. register builds an IntentFilter from the given
 * actions and registers an inner receiver on the application context, so only senders holding the
 * subclass's permission get through. Each matching broadcast is wrapped in an SsdkEvent and passed
 * to onReceiveEvent. register and unregister must alternate: a second register, or an unregister
 * with no register before it, throws IllegalStateException.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * サンプルアプリ共通モジュール
 */
public abstract class SsdkEventReceiver {

	private String[] mActions;
	private BroadcastReceiverImpl mBroadcastReceiver;

	public final void register(Context context, String[] targetActions) {
		if (mBroadcastReceiver != null) {
			throw new IllegalStateException("actions already registered");
		}
		mActions = targetActions;
		mBroadcastReceiver = new BroadcastReceiverImpl();
		// The application context lets the registration outlive the calling Activity or Service
		// until unregister is called.
		mBroadcastReceiver.register(context.getApplicationContext(), mActions, getEventPermission());
	}

	public final void unregister() {
		if (mBroadcastReceiver == null) {
			throw new IllegalStateException("actions not registered");
		}
		mBroadcastReceiver.unregister();
		mBroadcastReceiver = null;
		mActions = null;
	}

	/**
	 * 出力用の配列にコピーして返す。
	 * register前はnullを返す
	 */
	public final String[] getTargetActions() {
		return (mActions == null)? null : mActions.clone();
	}

	protected abstract String getEventPermission();

	protected abstract void onReceiveEvent(SsdkEvent event);

	private class BroadcastReceiverImpl extends BroadcastReceiver {

		private Context mContext;

		void register(Context context, String[] actions, String permission) {
			mContext = context;
	        IntentFilter filter = new IntentFilter();
	        for (String action: actions) {
	        	filter.addAction(action);
	        }
	        // With a null Handler, onReceive runs on the main thread.
	        mContext.registerReceiver(this, filter, permission, null);
		}

		void unregister() {
			mContext.unregisterReceiver(this);
			mContext = null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
            if (mContext != null) {	// unregister後に届いたイベントは無視する
    			SsdkEvent event = new SsdkEvent(intent);
    			onReceiveEvent(event);
            }
		}
	}

}

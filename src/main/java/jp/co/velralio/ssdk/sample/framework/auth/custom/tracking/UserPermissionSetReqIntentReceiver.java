/*
 * Entry point for the permission-set request broadcast. On that one action it passes the context
 * to the tracking singleton, which marks the framework ready and prepares any registered
 * initializer; every other action is only logged.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * サンプルアプリ共通モジュール
 */
public class UserPermissionSetReqIntentReceiver extends BroadcastReceiver {

	private static final String TAG = "AuthFW";

	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onRcv: " +  intent.getAction());
		if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST".equals(intent.getAction())) {
			SysTrackingInitializer initializer = SysTrackingInitializer.getInstance();
			initializer.prepare(context);
		}
	}

}

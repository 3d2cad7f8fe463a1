/*
 * Process-wide singleton that broadcasts a permissions-ready intent once both the framework and
 * the app report ready. prepare, called on the permission-set request, stores the application
 * context, runs any registered TrackingInitializer and marks the framework ready; the app side
 * arrives through notifyReady(APP), normally from the initializer's callback. registerInitializer
 * may run before or after prepare, because a framework that is already ready prepares the new
 * initializer at once. Shared state is guarded by the instance lock.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * サンプルアプリ共通モジュール
 *
 */
class SysTrackingInitializer {

	private static final String TAG = "AuthFW";

	private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

	enum ReadyKind {
		APP, FRAMEWORK
	}

	private Context mContext;

	private TrackingInitializer mInitializer;

	private Set<ReadyKind> mReadyKindSet = new HashSet<ReadyKind>();

	private static SysTrackingInitializer mInstance;

	static {
		mInstance = new SysTrackingInitializer();
	}

	private SysTrackingInitializer() {

	}

	public static SysTrackingInitializer getInstance() {
		return mInstance;
	}

	synchronized void prepare(Context context) {
		mContext = context.getApplicationContext();
		if (mInitializer != null) {
			mInitializer.prepare(mContext);
		}
		notifyReady(ReadyKind.FRAMEWORK);
	}


	synchronized void registerInitializer(TrackingInitializer initializer) {
		if (mInitializer != null) {
			throw new IllegalStateException("cannot instanciate initializer twice");
		}
		mInitializer = initializer;
		if (mReadyKindSet.contains(ReadyKind.FRAMEWORK)) {
			initializer.prepare(mContext);
		}
	}

	public void notifyTrackingReady() {
		notifyReady(ReadyKind.APP);
	}

	synchronized void notifyReady(ReadyKind kind) {
		// Adding a kind that is already present changes nothing, but once both kinds are present
		// every later call sends the broadcast again.
		mReadyKindSet.add(kind);
		Log.d(TAG, kind + " ready");
		// アプリとフレームワークの両方が準備完了したら通知する
		if (mReadyKindSet.size() == ReadyKind.values().length) {
			sendIntentTrackingReady(mContext);
		}
	}

	private static void sendIntentTrackingReady(Context context) {
		PackageManager pm = context.getPackageManager();
		String appName = context.getApplicationInfo().loadLabel(pm).toString();
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY");
		intent.putExtra("APP_NAME", appName);
		Log.i(TAG, "send(" + intent.getAction() + ") appName:" + appName);
		context.sendOrderedBroadcast(intent, CMD_PERMISSION);
	}


}

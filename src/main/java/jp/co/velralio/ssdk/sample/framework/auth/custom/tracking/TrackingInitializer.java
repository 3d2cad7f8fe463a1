/*
 * Base for the app's tracking preparation: register makes the instance the process's only
 * initializer, and the framework later calls prepare with a callback whose notifyTrackingReady
 * marks the app side ready.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom.tracking;

import android.content.Context;

/**
 *
 * サンプルアプリ共通モジュール
 * OSからの初回特権権限セット要求に呼ばれるインタフェース。
 *
 */
public abstract class TrackingInitializer {

	/**
	 * prepareのコールバック
	 * prepareの引数に必ずこのクラスのインスタンスを「実質的に」渡す
	 *
	 */
	public class PreparationCallback {
		public void notifyTrackingReady() {
			SysTrackingInitializer.getInstance().notifyReady(SysTrackingInitializer.ReadyKind.APP);
		}
	}
	
	/**
	 * 自身をこのプロセスのイニシャライザとして登録する。
	 */
	public void register() {
		// Throws IllegalStateException if an initializer is already registered in this process.
		SysTrackingInitializer.getInstance().registerInitializer(this);
	}

	void prepare(Context context) {
		prepare(context, new PreparationCallback());
	}

	/**
	 * 準備処理は同期/非同期を問わない
	 *
	 * 完了時notifyTrackingReadyを呼ぶことが必須で、呼ぶと権限セット要求のリターンが呼ばれる
	 *
	 */
	public abstract void prepare(Context context, PreparationCallback callback);

}

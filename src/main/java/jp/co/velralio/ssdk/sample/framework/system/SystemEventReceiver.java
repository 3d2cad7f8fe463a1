/*
 * Returns a fixed permission name as the event permission for SsdkEventReceiver, and the getter is
 * final so subclasses cannot change it.
 */
package jp.co.velralio.ssdk.sample.framework.system;

import jp.co.velralio.ssdk.sample.framework.common.SsdkEventReceiver;

/**
 * システムイベントレシーバ
 * <p>
 * 
 * システムアプリへ切り替え、ネットワーク切断などの装置システム状態の変化を通知する イベントレシーバの抽象クラスです。
 * <p>
 * 
 * 継承してもイベントを受信できない場合は、継承先のクラスにおける AndroidManifest.xml
 * の定義を見直してください。<br>
 * 
 *
 */
public abstract class SystemEventReceiver extends SsdkEventReceiver {
	/**
	 * Shared by every subclass through the final getter below.
	 */
	private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

	/**
	 * アプリ向けのイベント受信用パーミッション
	 * 
	 * @return パーミッション名
	 */
	@Override
	protected final String getEventPermission() {
		return EVENT_PERMISSION;
	}
}

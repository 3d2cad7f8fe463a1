/*
 * Base for receivers of custom-logic authentication events; it fixes the sender permission used at
 * registration, so subclasses only implement onReceiveEvent.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom.logic;

import jp.co.velralio.ssdk.sample.framework.common.SsdkEventReceiver;

/**
 * サンプルアプリ共通モジュール(特権アプリから認証確認コールバックを受けるイベントを書くためのもの)
 */
public abstract class LogicEventReceiver extends SsdkEventReceiver {

	private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION";

	@Override
	protected final String getEventPermission() {
		return EVENT_PERMISSION;
	}

}

/*
 * Wrapper passed to SsdkEventReceiver.onReceiveEvent for each broadcast; getAction and getExtras
 * read from the wrapped Intent on every call instead of storing values.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * サンプルアプリ共通モジュール
 *
 * 通知イベントを表わすクラス。実体はBroadcast Intent。
 */
public class SsdkEvent {

	private final Intent mIntent;

	public SsdkEvent(Intent intent) {
		mIntent = intent;
	}

	public final Intent getIntent() {
		return mIntent;
	}

	public final String getAction() {
		return getIntent().getAction();
	}

	public final Bundle getExtras() {
		return getIntent().getExtras();
	}

}

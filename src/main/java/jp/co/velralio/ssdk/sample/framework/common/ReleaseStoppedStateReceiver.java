/*
 * Receiver with an empty onReceive, so every broadcast delivered to it is ignored.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * サンプルアプリ共通モジュール
 */

public final class ReleaseStoppedStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

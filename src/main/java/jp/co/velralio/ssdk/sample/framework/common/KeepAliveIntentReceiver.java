/*
 * Alarm target scheduled by AppKeepAliveService.start: on each tick it starts that service again,
 * unless stop has cleared the restart flag.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * サンプルアプリ共通モジュール
 */
public final class KeepAliveIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppKeepAliveService.isNeedRestartService()) {
            Intent pollingIntent = new Intent(context, AppKeepAliveService.class);
            context.startService(pollingIntent);
        }
    }
}

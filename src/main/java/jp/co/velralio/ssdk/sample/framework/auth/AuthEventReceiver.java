/*
 * Supplies one fixed permission string as the event permission of every subclass; the getter is
 * final, so no subclass can report a different one.
 */
package jp.co.velralio.ssdk.sample.framework.auth;

import jp.co.velralio.ssdk.sample.framework.common.SsdkEventReceiver;

/**
 * イベント受信クラスの基底クラスです。
 */
public abstract class AuthEventReceiver extends SsdkEventReceiver {
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

    @Override
    final protected String getEventPermission() {
        return EVENT_PERMISSION;
    }
}

/*
 * Sets up the overlay window manager and listens for display-restriction events. It closes the
 * auth window when display becomes restricted and opens it when the restriction is lifted.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.content.Context;
import android.os.Bundle;

import jp.co.velralio.ssdk.sample.framework.auth.custom.ui.UIEventReceiver;
import jp.co.velralio.ssdk.sample.framework.common.SsdkEvent;

/**
 * UIを扱うFacadeクラスです。
 */
class UIFacade {
    
    private static String ACTION_NOTIFY_RESTRICT_DISP_AUTH_SCREEN =
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN";
            
    private AuthWindowManager mWinManager;

    /**
     * Must run before anything calls AuthWindowManager.getInstance(), which throws until init()
     * has run.
     */
    void prepare(Context ctx) {
        AuthWindowManager.init(ctx);
        mWinManager = AuthWindowManager.getInstance();
            
        String[] targetActions = {ACTION_NOTIFY_RESTRICT_DISP_AUTH_SCREEN};
        mUIEventListener.register(ctx, targetActions);
    }
    
    private UIEventReceiver mUIEventListener = new UIEventReceiver() {
        @Override
        protected void onReceiveEvent(SsdkEvent event) {
            if(ACTION_NOTIFY_RESTRICT_DISP_AUTH_SCREEN.equals(event.getAction())) {
                Bundle b = event.getExtras();
                // A missing extra defaults to false, so it is treated as unrestricted and the
                // window opens.
                boolean restrict = b.getBoolean("RESTRICT", false);
                // The state is stored before open() is called, so open() sees UNRESTRICTED; with
                // the old value it would refuse.
                mWinManager.setDispAuthScreenRestrictedState(restrict);
                if(restrict) {
                    // AuthScreenの表示禁止。Windowを閉じる。
                    if(mWinManager.isWindowOpened()) {
                        mWinManager.close();
                    }
                }
                else {
                    // AuthScreenの表示許可。Windowを開く。
                    if(!mWinManager.isWindowOpened()) {
                        mWinManager.open();
                    }
                }
            }
        }
    };
}

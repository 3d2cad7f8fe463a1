/*
 * Base class for screens that are built and shown inside the framework's single window instead of
 * being launched as a separate app. start() passes the screen to the shared AuthScreenManager,
 * which calls createView() and the lifecycle hooks. closeAll() removes whatever screen is current.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.view.View;

/**
 * 認証アプリのActivityに相当するクラスです。
 * 本クラスを継承し、認証アプリの画面として起動したい画面の実装を行ってください。
 * startIntent()による起動と異なる点は、別apkの起動ではなく、フレームワーク内で
 * 画面の構築を行い、それを表示する点です。
 */
public abstract class AuthScreen {
    /**
     * 画面を起動します。
     * @param prm ContentViewの生成に必要なパラメータ。
     */
    public final synchronized void start( Object prm ) {
        AuthScreenManager mgr = AuthScreenManager.getInstance();
        mgr.startScreen(this, prm);
    }
    
    /**
     * 表示している全画面を閉じます。
     */
    public static synchronized final void closeAll() {
        AuthScreenManager mgr = AuthScreenManager.getInstance();
        mgr.closeAllScreen();
    }
    
    protected abstract void onStart();
    protected abstract void onStop();
    protected abstract void onShow();
    protected abstract void onHide();
    
    /**
     * Called on every start(), even when this screen is already current; returning null makes
     * start() throw NullPointerException before any state changes.
     */
    protected abstract View createView(Object prm);
}

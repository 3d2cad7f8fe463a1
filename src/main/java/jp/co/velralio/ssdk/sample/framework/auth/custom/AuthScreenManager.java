/*
 * Tracks the one screen currently shown and calls its lifecycle hooks as screens are swapped,
 * while AuthWindowManager owns the actual window. The constructor registers a listener with
 * AuthWindowManager, so each window open or close becomes onShow or onHide on the current screen
 * and is also forwarded to ScreenState.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.view.View;

/**
 * 1画面のみの表示をサポートします。
 */
class AuthScreenManager {
    private static AuthScreenManager mInstance;

    private AuthScreen mCurrentScreen;

    private AuthScreenManager() {
        AuthWindowManager.setWindowOpenStateListener(mListener);
    }
    
    /**
     * The first call creates the singleton, which also installs the window listener.
     */
    static AuthScreenManager getInstance() {
        if(mInstance == null) {
            mInstance = new AuthScreenManager();
        }
        return mInstance;
    }

    AuthScreen getCurrentScreen() {
        return mCurrentScreen;
    }
    
    synchronized void startScreen(AuthScreen s, Object prm) {
        AuthWindowManager winMgr = AuthWindowManager.getInstance();
        // Also true when no screen is current yet. Restarting the same screen only replaces its
        // view and skips every lifecycle call.
        boolean changed = !s.equals(mCurrentScreen);  // 別画面に変わったか
        
        View contentView = s.createView(prm);
        if(contentView == null) {
            throw new NullPointerException("ContentView must not be null");
        }
        
        AuthScreen oldScreenTmp = mCurrentScreen;
        
        mCurrentScreen = s;
        // 別画面に変わった場合
        if(changed) {
            s.onStart();
            ScreenState.notifyScreenStarted(s);
        }
        // The new screen is started before its view goes in. The old one is hidden only
        // afterwards, and only if the window is still open.
        winMgr.setView(contentView);
        if(changed) {
            if(oldScreenTmp != null && winMgr.isWindowOpened()) {
                oldScreenTmp.onHide();
            }
        }
        // 画面が閉じられていたら開く。
        if(!winMgr.isWindowOpened()) {
            // When the window opens, the listener calls onShow on the new current screen, so
            // onShow is not repeated here. If open() refuses because display is restricted or
            // unknown, no onShow happens.
            winMgr.open();
        }
        else if(changed) {
            // 別画面の場合、画面が開いている時(ユーザがみえている)だけ
            // 新画面を表示する。
            s.onShow();
        }
        if(changed) {
            if(oldScreenTmp != null) {
                // The old screen is stopped last, after the new one has been started and shown.
                oldScreenTmp.onStop();
                ScreenState.notifyScreenStopped(oldScreenTmp);
            }
        }
    }
    
    synchronized void closeAllScreen() {
        AuthWindowManager winMgr = AuthWindowManager.getInstance();
        if(mCurrentScreen != null) {
            // This also closes the window, and the listener then calls onHide on the still-current
            // screen. The screen is cleared and stopped only after that.
            winMgr.removeAllViews();
            // 表示中の画面があった場合
            AuthScreen oldScreenTmp = mCurrentScreen;
            mCurrentScreen = null;
            oldScreenTmp.onStop();
            ScreenState.notifyScreenStopped(oldScreenTmp);
        }
    }
    
    private AuthWindowManager.WindowOpenStateListener mListener =
    new AuthWindowManager.WindowOpenStateListener() {
        @Override
        public void onWindowOpen() {
            if(mCurrentScreen != null) {
                mCurrentScreen.onShow();
            }
            ScreenState.notifyScreenOpen();
        }
        @Override
        public void onWindowClose() {
            if(mCurrentScreen != null) {
                mCurrentScreen.onHide();
            }
            ScreenState.notifyScreenClose();
        }
    };
}

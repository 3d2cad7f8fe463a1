/*
 * Static relay that keeps open and restriction flags and passes window and screen events on to
 * registered listeners. AuthScreenManager, AuthWindowManager and UIFacade call the package-private
 * notify methods. Apps read the flags or register a ScreenStateListener. Every access to the set
 * and the flags takes the class lock.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * AuthScreen系の状態を管理します。
 * 
 *
 */
public final class ScreenState {
    private static final String TAG = "AuthFW";

    /**
     * AuthScreen の状態を通知するリスナーです。
     * 本リスナーを登録すると、AuthScreen が表示された時と消えた時に通知を受け取れます。
     * これによりAuthScreen表示中に、別プロセスがAuthScreenを表示しようとしていることを
     * 検知することができます。
     * <h3>注意点</h3>
     * リスナーの登録・削除は、AuthScreenの表示/非表示の動作の水面下で行われる場合があります。
     * ひとつのリスナーを別のスレッドから登録・削除する場合は、パラメータのリスナーをインスタンスとし
     * てロックを行うことで回避することが出来ます。(onScreenOpen等が呼ばれている最中に受信する
     * Configuration関連の通知をデッドロックさせないように注意してください)
     */
    public interface ScreenStateListener {
        /**
         * AuthScreenが開いたときに通知を受け取ります。
         */
        void onScreenOpen();
        /**
         * AuthScreenが閉じたときに通知を受け取ります。
         */
        void onScreenClose();
        /**
         * いずれかのAuthScreenが開始された時に通知を受け取ります。
         * @param screen 開始されたAuthScreen。
         */
        void onScreenStart(AuthScreen screen);
        /**
         * いずれかのAuthScreenが停止された時に通知を受け取ります。
         * @param screen 停止されたAuthScreen。
         */
        void onScreenStop(AuthScreen screen);
        /**
         * AuthScreenが表示可能な状態になったときに通知を受け取ります。
         */
        void onScreenOpenEnabled();
        /**
         * AuthScreenが表示不可能な状態になったときに通知を受け取ります。
         */
        void onScreenOpenDisabled();
    }
    
    /**
     * A set, so adding the same listener twice is a no-op and add() returns false. Notification
     * order is unspecified.
     */
    private static Set<ScreenStateListener> mScreenStateListenerSet = 
            new HashSet<ScreenStateListener>();
    private static boolean mIsOpening;
    /**
     * Starts false, so canOpenScreen() returns true until the first restriction notice sets it.
     */
    private static boolean mIsRestricted;
    
    public static synchronized boolean addListener(ScreenStateListener l) {
        return mScreenStateListenerSet.add(l);
    }
    
    public static synchronized boolean removeListener(ScreenStateListener l) {
        return mScreenStateListenerSet.remove(l);
    }

    /**
     * Creates the AuthScreenManager on first use, which also registers its window listener.
     */
    public static AuthScreen getCurrentScreen() {
        return AuthScreenManager.getInstance().getCurrentScreen();
    }
    
    /**
     * ディスプレイにAuthScreenが現在表示されているかを返します。
     */
    public static synchronized boolean isScreenOpening() {
        return mIsOpening;
    }

    /**
     * 現時点でAuthScreenを表示可能が否かを返します。
     */
    public static synchronized boolean canOpenScreen() {
        return !mIsRestricted;
    }
    
    static synchronized void notifyScreenOpen() {
        mIsOpening = true;
        // Each notifier loops over a copy, so a listener can add or remove listeners during the
        // callback without breaking the loop. Callbacks run while the class lock is held.
        Set<ScreenStateListener> setTmp = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for(ScreenStateListener l : setTmp) {
            l.onScreenOpen();
        }
    }
    
    static synchronized void notifyScreenClose() {
        mIsOpening = false;
        Set<ScreenStateListener> setTmp = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for(ScreenStateListener l : setTmp) {
            l.onScreenClose();
        }
    }

    static synchronized void notifyScreenStarted(AuthScreen s) {
        Log.i(TAG, s.getClass().getSimpleName() + " started");
        Set<ScreenStateListener> setTmp = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for(ScreenStateListener l : setTmp) {
            l.onScreenStart(s);
        }
    }
    
    static synchronized void notifyScreenStopped(AuthScreen s) {
        Log.i(TAG, s.getClass().getSimpleName() + " stopped");
        Set<ScreenStateListener> setTmp = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for(ScreenStateListener l : setTmp) {
            l.onScreenStop(s);
        }
    }

    static synchronized void notifyScreenDisplayRestrictStateChanged(boolean restricted) {
        mIsRestricted = restricted;
        Set<ScreenStateListener> setTmp = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        // The flag is set before the callbacks run, so a listener that reads canOpenScreen() sees
        // the new value. Listeners are notified even when the value did not change.
        if(mIsRestricted) {
            for(ScreenStateListener l : setTmp) {
                l.onScreenOpenDisabled();
            }
        }
        else {
            for(ScreenStateListener l : setTmp) {
                l.onScreenOpenEnabled();
            }
        }
    }
}

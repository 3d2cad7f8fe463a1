/*
 * Manages the one overlay window that screens are drawn in. setView() swaps the single child of a
 * ViewAnimator, open() adds that animator to the system WindowManager, and close() removes it.
 * open() refuses until a restriction state has arrived and says unrestricted, and also while there
 * is no child view. Open and close transitions go to a single static listener, called after the
 * lock is released. init() must run before getInstance(), which throws otherwise.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ViewAnimator;

/**
 * 認証アプリのWindowを表示/消去を行うクラスです。
 * 
 * 本クラスはViewAnimatorを保持して、そのViewを入れ替えることで
 * 画面の表示を変更します。これにより単一窓での表示をサポートします。
 * 
 * Windowの表示はディスプレイ状態を受け取ってから
 * にしてください。
 * 
 *
 */
class AuthWindowManager {
    private static final String TAG = "AuthFW";
    
    private static AuthWindowManager mInstance;
    private WindowManager mWindowManager;
    private ViewAnimator mAnimator;
    private final LayoutParams mLayoutParams;
    private boolean mIsWindowOpened;
    /**
     * Static, so it survives a re-init. It is set when AuthScreenManager is constructed.
     */
    private static WindowOpenStateListener mListener;
    private View mCurrentView;

    /**
     * Windowの表示/非表示に関するリスナーです。
     */
    interface WindowOpenStateListener {
        void onWindowOpen();
        void onWindowClose();
    }
        
    /**
     * Each call replaces the instance, which resets the open flag to false and the restriction
     * state to UNKNOWN.
     */
    static void init(Context ctx) {
        mInstance = new AuthWindowManager(ctx.getApplicationContext());
    }
    
    static AuthWindowManager getInstance() {
        if(mInstance == null) {
            throw new IllegalStateException("AuthWindowManager not initialized.");
        }
        return mInstance;
    }
    
    private AuthWindowManager(Context ctx) {
        mWindowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        mAnimator = new ViewAnimator(ctx);
        // Phone-type overlay window that is translucent, not forced fullscreen, and anchored at
        // the top-left corner.
        mLayoutParams = new WindowManager.LayoutParams( LayoutParams.TYPE_PHONE );
        mLayoutParams.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        mInstance = this;
    }
    
    /**
     * 設定したViewをWindowに表示します。
     * @return Windowを表示できなければfalse
     */
    boolean open() {
        ViewAnimator aniTmp;
        synchronized(this) {
            if(mIsWindowOpened) {
                Log.d(TAG, "window is already opened. ignore");
                // A window that is already open counts as success.
                return true;
            }
            if(ScreenRestrictedState.RESTRICTED == getCurrentScreenRestrictedState()) {
                Log.d(TAG, "cannot open window: display restricted");
                return false;
            }
            if(ScreenRestrictedState.UNKNOWN == getCurrentScreenRestrictedState()) {
                Log.d(TAG, "cannot open window: display restricted status is not initialized");
                return false;
            }
            if(mAnimator.getChildCount() < 1) {
                Log.d(TAG, "cannot open window: there is no view to show");
                return false;
            }
            // Child 0 is moved into a freshly created animator, and that new animator is what the
            // WindowManager receives and what close() later removes. After setView() there is
            // exactly one child, so nothing else is lost.
            aniTmp = new ViewAnimator(mAnimator.getContext());
            View viewTmp = mAnimator.getChildAt(0);
            mAnimator.removeAllViews();
            aniTmp.addView(viewTmp);
            mWindowManager.addView(aniTmp, mLayoutParams);
            mAnimator = aniTmp;
            mIsWindowOpened = true;
        }
        
        // Runs after the lock is released, so the listener may call back into this manager.
        if(mListener != null) {
            mListener.onWindowOpen();
        }
        return true;
    }
    
    /**
     * 設定してあるViewをすべて削除します。
     */
    void removeAllViews() {
        synchronized(this) {
            mAnimator.removeAllViews();
            mCurrentView = null;
        }
        close();
    }
    
    /**
     * Viewをセットします。
     * 表示には反映されず、setView()を呼んでいるだけでは画面に何も表示されません。
     * 表示をするには open() を呼ぶ必要があります。
     * すでにViewをセットしている場合は、セットしたViewと入れ替わります。
     */
    void setView(View v) {
        synchronized(this) {
            if(v == null) {
                Log.d(TAG, "cannot set view: view is null");
                return;
            }
            // Setting the view that is already current changes nothing.
            if(v.equals(mCurrentView)) {
                Log.d(TAG, "this view is already displayed");
                return;
            }
            // Example: with view A current, setView(B) leaves children A and B. showNext flips the
            // display to B, and A is then removed, so B alone is child 0, the child that open()
            // moves.
            mAnimator.addView(v);
            mAnimator.showNext();
            mAnimator.removeView(mCurrentView);
            mCurrentView = v;
        }
    }
    
    /**
     * Windowを閉じます。
     */
    public void close() {
        synchronized(this) {
            if(!mIsWindowOpened) {
                Log.d(TAG, "screen already hided");
                return;
            }
            // Only the animator is detached; its child stays, so a later open() can show the same
            // view again unless removeAllViews() cleared it.
            mWindowManager.removeView(mAnimator);
            mIsWindowOpened = false;
        }
        if(mListener != null) {
            mListener.onWindowClose();
        }
    }
    
    boolean isWindowOpened() {
        return mIsWindowOpened;
    }
    
    static void setWindowOpenStateListener(WindowOpenStateListener listener) {
        mListener = listener;
    }
    
    private enum ScreenRestrictedState {
        UNKNOWN, RESTRICTED, UNRESTRICTED
    }
    /**
     * Starts as UNKNOWN, so open() fails until setDispAuthScreenRestrictedState() has been called
     * once.
     */
    private ScreenRestrictedState mScreenRestrictedState = ScreenRestrictedState.UNKNOWN;
    
    private synchronized ScreenRestrictedState getCurrentScreenRestrictedState(){
        return mScreenRestrictedState;
    }
    /**
     * ScreenRestrictStateを受け取った際にセットしてください
     */
    synchronized void setDispAuthScreenRestrictedState(boolean restricted){
        // ScreenState listeners are notified while this object's lock is still held.
        mScreenRestrictedState =
            (restricted ? ScreenRestrictedState.RESTRICTED : ScreenRestrictedState.UNRESTRICTED);
        ScreenState.notifyScreenDisplayRestrictStateChanged(restricted);
    }
}

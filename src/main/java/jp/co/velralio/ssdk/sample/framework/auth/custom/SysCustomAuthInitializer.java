/*
 * Coordinates the two halves of custom-auth startup and broadcasts a ready intent once both have
 * reported. prepare(), started by the kind-query receiver, reads manifest flags, sets up the UI
 * layer when login_ui is on, runs any registered app initializer, then reports FRAMEWORK. The app
 * reports APP through its PreparationCallback. An initializer registered after FRAMEWORK is
 * prepared at once; one registered earlier is prepared inside prepare().
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * カスタム認証で必要なUIやロジックを初期化します。
 */
class SysCustomAuthInitializer {
    
    enum ReadyKind { APP, FRAMEWORK }
    
    private static final String TAG = "AuthFW";

    private static final String CMD_PERMISSION =
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    
    private Set<ReadyKind> mReadyKindSet = new HashSet<ReadyKind>();
    private CustomAuthInitializer mInitializer;
    /**
     * Created eagerly, so getInstance() never returns null.
     */
    private static SysCustomAuthInitializer mInstance = new SysCustomAuthInitializer();
    private Context mContext;
    
    private SysCustomAuthInitializer() {}
    
    /**
     * 本クラスのインスタンスを返します。
     */
    static SysCustomAuthInitializer getInstance() {
        return mInstance;
    }
    
    /**
     * カスタム認証向けの準備を行います。
     * 必要な処理のInitializerを呼び出します。
     */
    synchronized void prepare(Context ctx) {
        mContext = ctx.getApplicationContext();
        
        boolean enableUi = false;
        boolean enableLogic = false;
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null if the manifest declares no meta-data; both flags then stay false.
            if (ai.metaData != null) {
                enableUi = ai.metaData.getBoolean(
                        "jp.co.velralio.isdk.sdkservice.auth.custom.login_ui", false);
                enableLogic = ai.metaData.getBoolean(
                        "jp.co.velralio.isdk.sdkservice.auth.custom.login_logic", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException occurred. failed to get meta-data");
        }
        
        // The window manager is initialized only when login_ui is true; otherwise
        // AuthWindowManager.getInstance() keeps throwing.
        if(enableUi) {
            UIFacade uiFacade = new UIFacade();
            uiFacade.prepare(mContext);
        }
        if(mInitializer != null) {
            mInitializer.prepare(mContext);
        }
        
        // FRAMEWORK is reported last. A second prepare() throws here, because FRAMEWORK is already
        // in the set.
        notifyReady(ReadyKind.FRAMEWORK);
    }
    
    /**
     * カスタム認証のロジックInitializerを登録します。
     * applicationオブジェクトの onCreate() 内などで初期化してください。
     * @param initializer カスタム認証のロジックイニシャライザ
     */
    synchronized void registerInitializer(
            CustomAuthInitializer initializer) {
        // Only one initializer can be registered for the life of the process.
        if(mInitializer != null) {
            throw new IllegalStateException("cannot instanciate initializer twice");
        }
        mInitializer = initializer;
        if(mReadyKindSet.contains(ReadyKind.FRAMEWORK)) {
            // FRAMEWORK is only added at the end of prepare(), which set mContext, so the context
            // is non-null here.
            initializer.prepare(mContext);
        }
    }
    
    /**
     * 各コンポートネントの初期化完了を通知します。
     * APP から呼び出す場合は CustomAuthInitializer 経由でのみ呼び出すことが出来ます。
     */
    synchronized void notifyReady(ReadyKind kind) {
        // Each kind may be reported once; a repeat throws.
        if(mReadyKindSet.contains(kind)) {
            throw new IllegalStateException(kind + " ready is already notified");
        }
        mReadyKindSet.add(kind);
        Log.d(TAG, kind + " ready");
        // Fires once both kinds are in the set, in either order. Example: APP first gives size 1
        // and nothing happens; FRAMEWORK then gives size 2, which equals the two enum values, so
        // the broadcast is sent.
        if(mReadyKindSet.size() == ReadyKind.values().length) {
            sendIntentCustomAuthReady(mContext);
        }
    }
    
    /**
     * カスタム認証の初期化完了を意味するRicohIntentを送信します。
     */
    private void sendIntentCustomAuthReady(Context ctx) {
        Intent i = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY");
        i.putExtra("PACKAGE_NAME", ctx.getApplicationContext().getPackageName());
        Log.i(TAG, "send(" + i.getAction());
        // Only receivers holding CMD_PERMISSION get this broadcast.
        ctx.sendBroadcast(i, CMD_PERMISSION);
    }
}

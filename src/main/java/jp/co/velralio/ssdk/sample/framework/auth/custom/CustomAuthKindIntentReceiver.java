/*
 * Answers a broadcast that asks which custom-auth parts this package provides, then starts
 * framework initialization. The answer comes from three boolean manifest meta-data entries and is
 * written into the broadcast's result extras under this package's name.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/**
 * カスタム認証の種類を返す reveiver
 */
public class CustomAuthKindIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "AuthFW";
    @Override
    public void onReceive(Context ctx, Intent i) {
        Log.i(TAG, "onRcv: " + i.getAction());
        // Any other action is only logged.
        if("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND".equals(i.getAction())) {
            // カスタム認証の種類を取得してフレームワークに返す。
            responseAuthType(ctx);
            // フレームワークの初期化を開始させる。
            SysCustomAuthInitializer.getInstance().prepare(ctx.getApplicationContext());
        }
    }
    
    private void responseAuthType(Context ctx) {
        boolean enableUi = false;          // Custom UIの定義が存在するか             login_ui      
        boolean enableLogic = false;       // Custom Auth Logicの定義が存在するか    login_logic   
        boolean enableAccounting = false;  // Custom Accountingの定義が存在するか    accounting    
        try {
            // The application context is reused below for the package name and the result key.
            ctx = ctx.getApplicationContext();
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                ctx.getPackageName() , PackageManager.GET_META_DATA);
            // metaData is null if the manifest declares no meta-data; all three flags then stay false.
            if (ai.metaData != null) {
                enableUi = ai.metaData.getBoolean("jp.co.velralio.isdk.sdkservice.auth.custom.login_ui", false);
                enableLogic = ai.metaData.getBoolean("jp.co.velralio.isdk.sdkservice.auth.custom.login_logic", false);
                enableAccounting = ai.metaData.getBoolean("jp.co.velralio.isdk.sdkservice.auth.custom.accounting", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failed, so all three flags stay false, but an answer is still returned.
            Log.e(TAG, "NameNotFoundExceptino occured. failed to get meta-data");
        }
        Log.d(TAG, "CustomAuthKind: flow:"+enableUi+" logic:"+enableLogic+" tracking:"+enableAccounting);
        
        // 結果は Bundle に Map<String, Boolean> で格納して渡す。
        Bundle b = getResultExtras( true );
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("login_ui", enableUi);
        map.put("login_logic", enableLogic);
        map.put("accounting", enableAccounting);
        // The map is keyed by package name, so several packages can answer into one bundle without
        // overwriting each other. Example value: {login_ui=true, login_logic=false,
        // accounting=false}.
        b.putSerializable(ctx.getApplicationContext().getPackageName(), map);
    }
}

/*
 * Keeps the app process running with a sticky service and a repeating alarm. start cancels any
 * earlier alarm, then schedules a broadcast to KeepAliveIntentReceiver one second later and every
 * thirty seconds after that, on elapsed time, without waking the device; that receiver starts this
 * service again while the static restart flag is set. stop cancels the alarm and clears the flag,
 * so after it neither the receiver nor onDestroy restarts the service.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/**
 * サンプルアプリ共通モジュール
 */
public final class AppKeepAliveService extends Service {

    private static final String TAG = "AuthFW:AppKpAlvS";

    private static final long INTERVAL = 30 * 1000;

    private static final long FIRST_INTERVAL = 1  * 1000;


    private static boolean needRestart = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service onDestroy");
        // A destroyed service starts itself again unless stop has cleared the flag.
        if (needRestart) {
            Intent intent = new Intent(getApplicationContext(), AppKeepAliveService.class);
            startService(intent);
        }
    }

    public static void start(Context context) {
    	// Calling stop here clears the flag, so start must set it again after scheduling, which
    	// its last line does.
    	stop(context);

        Intent intent = new Intent(context, KeepAliveIntentReceiver.class);
        // Building the same intent with request code 0 yields a matching PendingIntent, which is
        // what lets stop cancel the alarm that start set.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime() + FIRST_INTERVAL;

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, INTERVAL, sender);
        setNeedRestartService(true);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, KeepAliveIntentReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
        setNeedRestartService(false);
    }

    private static void setNeedRestartService(boolean needRestartService) {
        needRestart = needRestartService;
    }

    static boolean isNeedRestartService() {
        return needRestart;
    }

}

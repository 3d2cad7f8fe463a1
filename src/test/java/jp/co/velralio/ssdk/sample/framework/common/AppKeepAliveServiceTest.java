/*
 * Checks the keep-alive cycle. start schedules a repeating elapsed-realtime alarm, and the alarm's
 * PendingIntent leads to the service being started. Destroying the service starts it again. stop
 * cancels the alarm, after which neither the receiver nor the destroy path starts anything.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppKeepAliveServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * getNextStartedService takes the oldest started-service intent off Robolectric's queue, so
     * each call consumes one; null means none is left.
     */
    private String nextStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void alarmStartsTheServiceAndTheServiceRestartsItself() throws Exception {
        AppKeepAliveService.start(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The first trigger is 1000 ms after now. The equality needs the test clock to stay still
        // between scheduling and this read; for example, 100 at scheduling gives 1100.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        // The alarm repeats every 30 * 1000 = 30000 ms.
        assertEquals(30 * 1000, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent directly delivers what the alarm would send when it
        // goes off.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppKeepAliveService.class.getName(), nextStartedService());

        // Destroying the created service is expected to start it again, which the second read
        // finds.
        Robolectric.buildService(AppKeepAliveService.class).create().destroy();
        assertEquals(AppKeepAliveService.class.getName(), nextStartedService());
    }

    @Test
    public void stopCancelsTheAlarmAndTheRestarts() {
        AppKeepAliveService.start(app);
        AppKeepAliveService.stop(app);
        // Null means stop removed the scheduled alarm.
        assertNull(alarms.getNextScheduledAlarm());

        // Neither an explicit broadcast to KeepAliveIntentReceiver nor destroying the service may
        // start the service after stop.
        app.sendBroadcast(new Intent(app, KeepAliveIntentReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(AppKeepAliveService.class).create().destroy();
        assertNull(nextStartedService());
    }
}

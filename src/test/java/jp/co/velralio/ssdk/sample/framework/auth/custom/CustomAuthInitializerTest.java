/*
 * Checks that an initializer which reports ready inside prepare leads to exactly one ready
 * broadcast once the ask-kind broadcast arrives. That broadcast must carry the app's package name.
 * readyNotices is shared with other tests; it filters every broadcast Robolectric recorded for the
 * app by the ready action.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAuthInitializerTest {

    static List<Intent> readyNotices(Application app) {
        List<Intent> notices = new ArrayList<Intent>();
        // getBroadcastIntents lists every intent the application sent, including the test's own
        // ask broadcast, so only the ready action is kept.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY".equals(i.getAction())) {
                notices.add(i);
            }
        }
        return notices;
    }

    @Test
    public void notifiesReadyOnceWhenTheAppIsReadyBeforeTheFramework() {
        Application app = RuntimeEnvironment.getApplication();
        // The initializer is registered before the ask broadcast; its ready call is inside
        // prepare.
        new CustomAuthInitializer() {
            @Override
            protected void prepare(Context ctx, PreparationCallback callback) {
                callback.notifyCustomAuthReady();
            }
        }.register();

        app.sendBroadcast(new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> ready = readyNotices(app);
        // One notice, not two, even though the app was ready before the framework's setup ran.
        assertEquals(1, ready.size());
        assertEquals(app.getPackageName(), ready.get(0).getStringExtra("PACKAGE_NAME"));
    }
}

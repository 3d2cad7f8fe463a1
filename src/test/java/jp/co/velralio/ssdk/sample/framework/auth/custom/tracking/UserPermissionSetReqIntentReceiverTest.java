/*
 * Checks the tracking path with the initializer registered first and the request second. The
 * request alone sends no ready notice. The app's later ready call sends one carrying the label
 * from R.string.app_name. readyNotices and requestPermissionSet are reused by
 * SysTrackingInitializerTest.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom.tracking;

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

import jp.co.velralio.ssdk.sample.framework.auth.R;

@RunWith(RobolectricTestRunner.class)
public class UserPermissionSetReqIntentReceiverTest {

    /**
     * Works like the custom auth readyNotices: it keeps every recorded broadcast whose action is
     * the permission-set ready action.
     */
    static List<Intent> readyNotices(Application app) {
        List<Intent> notices = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY".equals(i.getAction())) {
                notices.add(i);
            }
        }
        return notices;
    }

    static void requestPermissionSet(Application app) {
        app.sendBroadcast(new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST"));
        // Idles so the request's receiver has run before the caller counts notices.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestIsAnsweredWithTheAppLabelOnceTheAppIsReady() {
        Application app = RuntimeEnvironment.getApplication();
        final TrackingInitializer.PreparationCallback[] callback = new TrackingInitializer.PreparationCallback[1];
        new TrackingInitializer() {
            @Override
            public void prepare(Context context, PreparationCallback cb) {
                callback[0] = cb;
            }
        }.register();

        requestPermissionSet(app);
        // The request alone sends no notice; the answer waits for the app's ready call.
        assertEquals(0, readyNotices(app).size());
        callback[0].notifyTrackingReady();

        List<Intent> ready = readyNotices(app);
        assertEquals(1, ready.size());
        // APP_NAME must equal the text of the app_name string resource.
        assertEquals(app.getString(R.string.app_name), ready.get(0).getStringExtra("APP_NAME"));
    }
}

/*
 * Sends the permission-set request first and registers the tracking initializer afterwards.
 * prepare is expected to run during register, so its immediate ready call yields one ready notice.
 * Registering again must throw IllegalStateException. The helpers come from
 * UserPermissionSetReqIntentReceiverTest.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysTrackingInitializerTest {

    @Test
    public void initializerRegisteredAfterTheRequestIsPreparedAtOnceAndASecondThrows() {
        Application app = RuntimeEnvironment.getApplication();
        UserPermissionSetReqIntentReceiverTest.requestPermissionSet(app);
        TrackingInitializer initializer = new TrackingInitializer() {
            @Override
            public void prepare(Context context, PreparationCallback callback) {
                callback.notifyTrackingReady();
            }
        };
        initializer.register();
        // Counted right after register with no looper idle, so the notice must already have been
        // sent within register.
        assertEquals(1, UserPermissionSetReqIntentReceiverTest.readyNotices(app).size());

        try {
            initializer.register();
            fail("a second initializer must throw");
        } catch (IllegalStateException expected) {
        }
    }
}

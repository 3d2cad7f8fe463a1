/*
 * Covers the opposite order from CustomAuthInitializerTest: the framework's setup runs first on
 * the ask broadcast, and the initializer is registered afterwards. The test keeps the callback
 * from prepare and signals ready by hand. It then checks that a second ready call and a second
 * register both throw IllegalStateException without sending another notice.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysCustomAuthInitializerTest {

    @Test
    public void appReadyAfterTheFrameworkNotifiesOnceAndRepeatsThrow() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"));
        shadowOf(Looper.getMainLooper()).idle();
        // With no initializer registered yet, the setup alone sends no ready notice.
        assertEquals(0, CustomAuthInitializerTest.readyNotices(app).size());

        // Registered after the framework's setup, the initializer is prepared at once.
        final CustomAuthInitializer.PreparationCallback[] callback = new CustomAuthInitializer.PreparationCallback[1];
        CustomAuthInitializer initializer = new CustomAuthInitializer() {
            @Override
            protected void prepare(Context ctx, PreparationCallback cb) {
                callback[0] = cb;
            }
        };
        initializer.register();
        // callback[0] is set here only because register called prepare before returning.
        callback[0].notifyCustomAuthReady();
        assertEquals(1, CustomAuthInitializerTest.readyNotices(app).size());

        try {
            callback[0].notifyCustomAuthReady();
            fail("a second APP notice must throw");
        } catch (IllegalStateException expected) {
        }
        try {
            // Registering the same instance again counts as a second initializer.
            initializer.register();
            fail("a second initializer must throw");
        } catch (IllegalStateException expected) {
        }
        // Still one, so neither failed call sent a broadcast.
        assertEquals(1, CustomAuthInitializerTest.readyNotices(app).size());
    }
}

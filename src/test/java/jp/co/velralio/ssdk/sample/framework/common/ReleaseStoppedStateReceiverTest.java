/*
 * Sends an explicit broadcast to ReleaseStoppedStateReceiver and checks that the receiver declared
 * for the app got it. It finds that receiver instance among those Robolectric registered and
 * checks that the instance was given a pending result.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ReleaseStoppedStateReceiverTest {

    @Test
    public void broadcastIsDeliveredToTheDeclaredReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, ReleaseStoppedStateReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        ReleaseStoppedStateReceiver declared = null;
        // Keeps the last matching instance. If none matches, declared stays null and the last line
        // cannot succeed.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof ReleaseStoppedStateReceiver) {
                declared = (ReleaseStoppedStateReceiver) w.getBroadcastReceiver();
            }
        }
        // A non-null original pending result shows that a broadcast was handed to this receiver
        // instance.
        assertNotNull(shadowOf(declared).getOriginalPendingResult());
    }
}

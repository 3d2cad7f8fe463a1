package jp.co.velralio.ssdk.sample.framework.auth.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomAuthKindIntentReceiverTest {

    @Test
    public void answersTheKindsFromTheManifestAndStartsTheSetup() {
        Application app = RuntimeEnvironment.getApplication();
        final Bundle[] answer = new Bundle[1];
        app.sendOrderedBroadcast(
                new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent i) {
                        answer[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Boolean> kinds = new HashMap<String, Boolean>();
        kinds.put("login_ui", true);
        kinds.put("login_logic", true);
        kinds.put("accounting", true);
        assertEquals(kinds, answer[0].getSerializable(app.getPackageName()));
        assertNotNull(AuthWindowManager.getInstance());
    }
}

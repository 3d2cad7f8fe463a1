/*
 * Checks the app's answer to the SDK service's ordered ask-kind broadcast. The answer is a map of
 * three kind flags stored in the result extras under the app's package name. Asking also leaves an
 * AuthWindowManager instance in place. askKinds and kinds are reused by
 * CustomAuthWithoutMetaDataTest.
 */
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

    /** Asks as the SDK service does and returns the answer for this app. */
    static Object askKinds(Application app) {
        // A one-element array lets the anonymous receiver hand the result bundle back out of its
        // callback.
        final Bundle[] answer = new Bundle[1];
        // In an ordered broadcast, the app's own receivers run first and can add to the result
        // extras. The final receiver passed here runs last and sees what they added.
        app.sendOrderedBroadcast(
                new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent i) {
                        // getResultExtras(true) creates an empty bundle when none was set, so the
                        // lookup below returns null rather than failing when the app added
                        // nothing.
                        answer[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever Serializable was stored under the package name; comparing it with a
        // HashMap relies on Map equality.
        return answer[0].getSerializable(app.getPackageName());
    }

    static Map<String, Boolean> kinds(boolean ui, boolean logic, boolean accounting) {
        Map<String, Boolean> kinds = new HashMap<String, Boolean>();
        kinds.put("login_ui", ui);
        kinds.put("login_logic", logic);
        kinds.put("accounting", accounting);
        return kinds;
    }

    @Test
    public void answersTheKindsFromTheManifestAndStartsTheSetup() {
        Application app = RuntimeEnvironment.getApplication();
        // All three flags are true for the test app's manifest.
        assertEquals(kinds(true, true, true), askKinds(app));
        assertNotNull(AuthWindowManager.getInstance());
    }
}

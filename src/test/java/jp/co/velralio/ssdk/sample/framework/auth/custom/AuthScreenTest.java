/*
 * Provides the logging Screen subclass, the logging ScreenStateListener and the restrict and
 * shownText helpers that AuthScreenManagerTest reuses. It also holds one test of a screen's whole
 * cycle through restriction changes and closeAll. Every callback appends a string to the static
 * log, so a test can compare one ordered list against everything that screens and listener were
 * told. restrict sends the restriction broadcast under the custom UI permission and idles the main
 * looper, so receivers have run before the next assertion. shownText reads the views held by
 * Robolectric's window manager shadow.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthScreenTest {

    /** What the screens and the ScreenState listener were told, in order. */
    static final List<String> log = new ArrayList<String>();

    /**
     * Each lifecycle hook records "<name>.<hook>". toString returns the bare name, so the
     * listener's "start " + screen reads "start A".
     */
    static class Screen extends AuthScreen {
        private final String name;
        Screen(String name) { this.name = name; }
        @Override protected void onStart() { log.add(name + ".onStart"); }
        @Override protected void onStop() { log.add(name + ".onStop"); }
        @Override protected void onShow() { log.add(name + ".onShow"); }
        @Override protected void onHide() { log.add(name + ".onHide"); }
        @Override
        protected View createView(Object prm) {
            TextView v = new TextView(RuntimeEnvironment.getApplication());
            // The shown text is the name followed by the start parameter; for example, "A" with 1
            // gives "A1".
            v.setText(name + prm);
            return v;
        }
        @Override public String toString() { return name; }
    }

    /**
     * Only the start and stop entries name the screen; the open, close, enabled and disabled
     * entries are bare words.
     */
    static final ScreenState.ScreenStateListener listener = new ScreenState.ScreenStateListener() {
        @Override public void onScreenOpen() { log.add("open"); }
        @Override public void onScreenClose() { log.add("close"); }
        @Override public void onScreenStart(AuthScreen screen) { log.add("start " + screen); }
        @Override public void onScreenStop(AuthScreen screen) { log.add("stop " + screen); }
        @Override public void onScreenOpenEnabled() { log.add("enabled"); }
        @Override public void onScreenOpenDisabled() { log.add("disabled"); }
    };

    static void restrict(boolean restrict) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN")
                        .putExtra("RESTRICT", restrict),
                "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION");
        // sendBroadcast only queues delivery on the main looper, so without idle() the receiver
        // would not yet have run when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the open overlay window shows, or null when no window is open. */
    static CharSequence shownText() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Takes the first view registered with the window manager and reads the TextView at child
        // 0 of that root ViewGroup. The cast only works if createView's view is placed there.
        return windows.isEmpty() ? null : ((TextView) ((ViewGroup) windows.get(0)).getChildAt(0)).getText();
    }

    @Test
    public void screenShowsOnlyWhileUnrestrictedAndCloseAllStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The ask-kind broadcast is sent before the listener is added, so none of the setup's own
        // notices reach the log.
        app.sendBroadcast(new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"));
        shadowOf(Looper.getMainLooper()).idle();
        ScreenState.addListener(listener);

        Screen a = new Screen("A");
        a.start(1);
        // Once started, but with no restriction notice yet, the screen is not opening and no
        // window exists.
        assertFalse(ScreenState.isScreenOpening());
        assertNull(shownText());
        restrict(false);
        assertTrue(ScreenState.isScreenOpening());
        assertEquals("A1", shownText());
        restrict(true);
        assertFalse(ScreenState.isScreenOpening());
        assertNull(shownText());
        // Restricting hides the window but leaves a as the current screen; only closeAll clears
        // it.
        assertEquals(a, ScreenState.getCurrentScreen());
        AuthScreen.closeAll();
        assertNull(ScreenState.getCurrentScreen());

        // "enabled" and "disabled" each come before the show and the hide. On closeAll, "close" is
        // logged before the screen stops.
        assertEquals(Arrays.asList("A.onStart", "start A", "enabled", "A.onShow", "open",
                "disabled", "A.onHide", "close", "A.onStop", "stop A"), log);
    }
}

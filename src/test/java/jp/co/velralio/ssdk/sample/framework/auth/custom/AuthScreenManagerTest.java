/*
 * Checks how the screen framework opens, swaps and replaces the overlay window for two logging
 * test screens as the display restriction broadcast changes. setUp runs the UI preparation,
 * attaches the shared logging listener from AuthScreenTest and empties the shared log. tearDown
 * closes every screen and detaches the listener, so static screen state and listener registration
 * do not carry into the next test. Each test drives restrict() and start(), then compares
 * shownText() and the ordered log.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import static jp.co.velralio.ssdk.sample.framework.auth.custom.AuthScreenTest.log;
import static jp.co.velralio.ssdk.sample.framework.auth.custom.AuthScreenTest.restrict;
import static jp.co.velralio.ssdk.sample.framework.auth.custom.AuthScreenTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthScreenManagerTest {

    /**
     * The number passed to start becomes the shown text's suffix, so a.start(1) shows "A1" and
     * b.start(2) shows "B2".
     */
    private final AuthScreenTest.Screen a = new AuthScreenTest.Screen("A");
    private final AuthScreenTest.Screen b = new AuthScreenTest.Screen("B");

    @Before
    public void setUp() {
        // The framework's UI setup, as SysCustomAuthInitializer runs it, on this test's application.
        new UIFacade().prepare(RuntimeEnvironment.getApplication());
        ScreenState.addListener(AuthScreenTest.listener);
        // log is static and shared with AuthScreenTest, and clearing it after the listener is
        // added leaves only events from the test body.
        log.clear();
    }

    @After
    public void tearDown() {
        AuthScreen.closeAll();
        ScreenState.removeListener(AuthScreenTest.listener);
    }

    @Test
    public void windowStaysShutWhileTheRestrictionIsUnknownOrOn() {
        // Before any restriction broadcast has arrived, the test expects no window at all.
        a.start(1);
        assertNull(shownText());
        restrict(true);
        a.start(2);
        assertNull(shownText());
        // Lifting the restriction shows the parameter of the latest start, 2, not the first one.
        restrict(false);
        assertEquals("A2", shownText());
    }

    @Test
    public void windowWithoutAViewStaysShutThenOpensOnStart() {
        restrict(false);
        assertNull(shownText());
        a.start(1);
        assertEquals("A1", shownText());
        // "enabled" comes from the listener before any screen callback, and "open" comes only
        // after the screen is told it is shown.
        assertEquals(Arrays.asList("enabled", "A.onStart", "start A", "A.onShow", "open"), log);
    }

    @Test
    public void anotherScreenReplacesTheCurrentOneAfterItIsShown() {
        restrict(false);
        a.start(1);
        log.clear();
        b.start(2);
        assertEquals("B2", shownText());
        // B is started and shown before A is stopped, so the old screen stops only after the new
        // one is on screen.
        assertEquals(Arrays.asList("B.onStart", "start B", "A.onHide", "B.onShow", "A.onStop", "stop A"), log);
    }

    @Test
    public void restartingTheSameScreenOnlySwapsItsView() {
        restrict(false);
        a.start(1);
        log.clear();
        a.start(2);
        assertEquals("A2", shownText());
        // An empty log means restarting the current screen triggers no lifecycle or listener
        // callback; only the view from createView(2) changes.
        assertEquals(Collections.emptyList(), log);
    }
}

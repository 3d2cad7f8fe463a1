/*
 * Checks the common event receiver base through its six subclasses. Registered actions must arrive
 * as SsdkEvent objects with their action and extras, and nothing may arrive after unregister. Each
 * subclass accepts a broadcast only when it is sent with its own permission. register and
 * unregister must each throw when repeated, and getTargetActions must hand out a copy. send
 * broadcasts one fixed action with one extra, then idles the main looper so delivery has happened
 * before the assertions.
 */
package jp.co.velralio.ssdk.sample.framework.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.ssdk.sample.framework.auth.AuthEventReceiver;
import jp.co.velralio.ssdk.sample.framework.auth.custom.logic.LogicEventReceiver;
import jp.co.velralio.ssdk.sample.framework.auth.custom.tracking.TrackingEventReceiver;
import jp.co.velralio.ssdk.sample.framework.auth.custom.ui.UIEventReceiver;
import jp.co.velralio.ssdk.sample.framework.panel.PanelEventReceiver;
import jp.co.velralio.ssdk.sample.framework.system.SystemEventReceiver;

@RunWith(RobolectricTestRunner.class)
public class SsdkEventReceiverTest {

    /**
     * A test-only action, so only the receivers registered in these tests listen for it.
     */
    private static final String EVENT = "jp.co.velralio.ssdk.sample.test.EVENT";
    private static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the anonymous receivers and cleared for each subclass in the permission test.
     */
    private final List<SsdkEvent> events = new ArrayList<SsdkEvent>();

    private void send(String permission) {
        // The tests expect a receiver to get this broadcast only when the permission string equals
        // the one its base uses. A null permission reaches none of them.
        app.sendBroadcast(new Intent(EVENT).putExtra("KEY", "value"), permission);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredActionsReachTheReceiverUntilUnregister() {
        SystemEventReceiver receiver = new SystemEventReceiver() {
            @Override
            protected void onReceiveEvent(SsdkEvent event) {
                events.add(event);
            }
        };
        // Registers for the one test action; unregister below must stop delivery.
        receiver.register(app, new String[] {EVENT});
        send(APP_EVENT_PERMISSION);
        assertEquals(1, events.size());
        assertEquals(EVENT, events.get(0).getAction());
        // The intent's extras are carried into the event.
        assertEquals("value", events.get(0).getExtras().getString("KEY"));

        receiver.unregister();
        send(APP_EVENT_PERMISSION);
        // Still one, because the send after unregister delivered nothing.
        assertEquals(1, events.size());
    }

    @Test
    public void eachBaseTakesEventsOnlyUnderItsPermission() {
        SsdkEventReceiver[] receivers = {
            new AuthEventReceiver() {
                @Override protected void onReceiveEvent(SsdkEvent event) { events.add(event); }
            },
            new PanelEventReceiver() {
                @Override protected void onReceiveEvent(SsdkEvent event) { events.add(event); }
            },
            new SystemEventReceiver() {
                @Override protected void onReceiveEvent(SsdkEvent event) { events.add(event); }
            },
            new LogicEventReceiver() {
                @Override protected void onReceiveEvent(SsdkEvent event) { events.add(event); }
            },
            new TrackingEventReceiver() {
                @Override protected void onReceiveEvent(SsdkEvent event) { events.add(event); }
            },
            new UIEventReceiver() {
                @Override protected void onReceiveEvent(SsdkEvent event) { events.add(event); }
            },
        };
        // Index-aligned with receivers. The first three bases share the app event permission; the
        // last three each use their own custom auth permission.
        String[] permissions = {
            APP_EVENT_PERMISSION,
            APP_EVENT_PERMISSION,
            APP_EVENT_PERMISSION,
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION",
        };
        for (int i = 0; i < receivers.length; i++) {
            events.clear();
            receivers[i].register(app, new String[] {EVENT});
            // Sending without a permission first, and expecting zero events, proves that the
            // receiver filters by permission and not just by action.
            send(null);
            assertEquals(0, events.size());
            send(permissions[i]);
            assertEquals(1, events.size());
            // Unregistered before the next base, so only one receiver listens at a time; otherwise
            // an earlier base sharing the app event permission would add events too.
            receivers[i].unregister();
        }
    }

    @Test
    public void registeringOrUnregisteringTwiceThrowsAndTargetActionsAreACopy() {
        SsdkEventReceiver receiver = new SystemEventReceiver() {
            @Override
            protected void onReceiveEvent(SsdkEvent event) {
            }
        };
        // Null before registration, and null again after unregister.
        assertNull(receiver.getTargetActions());
        receiver.register(app, new String[] {EVENT});
        try {
            receiver.register(app, new String[] {EVENT});
            fail("registering twice must throw");
        } catch (IllegalStateException expected) {
        }
        // Writing into the returned array must not change the receiver, so the next call still
        // returns {EVENT}.
        receiver.getTargetActions()[0] = "changed";
        assertArrayEquals(new String[] {EVENT}, receiver.getTargetActions());

        receiver.unregister();
        assertNull(receiver.getTargetActions());
        try {
            // A second unregister, with nothing registered, must throw.
            receiver.unregister();
            fail("unregistering twice must throw");
        } catch (IllegalStateException expected) {
        }
    }
}

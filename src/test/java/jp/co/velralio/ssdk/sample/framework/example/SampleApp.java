/*
 * Runs the library end to end in one test method and prints a labelled line per step, J1 to J8,
 * rather than asserting; only sent fails the run, when a notice is missing. The initializers are
 * registered first, so the ask-kind broadcast and the permission-set request later find them. Each
 * broadcast is followed by idle(), so receivers have run before output is read. The helpers read
 * Robolectric's record of sent intents and overlay views, and usbDevice builds devices by writing
 * UsbDevice's private fields through reflection.
 */
package jp.co.velralio.ssdk.sample.framework.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.ssdk.sample.framework.auth.custom.AuthScreen;
import jp.co.velralio.ssdk.sample.framework.auth.custom.CustomAuthInitializer;
import jp.co.velralio.ssdk.sample.framework.auth.custom.ScreenState;
import jp.co.velralio.ssdk.sample.framework.auth.custom.tracking.TrackingInitializer;
import jp.co.velralio.ssdk.sample.framework.common.AppKeepAliveService;
import jp.co.velralio.ssdk.sample.framework.common.ReleaseStoppedStateReceiver;
import jp.co.velralio.ssdk.sample.framework.common.SsdkEvent;
import jp.co.velralio.ssdk.sample.framework.system.SystemEventReceiver;
import jp.co.velralio.ssdk.sample.framework.usb.UsbDeviceService;
import jp.co.velralio.ssdk.sample.framework.usb.UsbDriver;

/**
 * The example, run on Robolectric as Android: the app's side of the library (one short
 * implementation of each class that an app hands in), and a stand-in for the device's SDK
 * service, which sends that service's intents and prints what comes back, a line each.
 * Run it with: mvn -q test -Dtest=SampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class SampleApp {

    /**
     * The shared prefix of the service actions and permissions built below.
     */
    private static final String AUTH = "jp.co.velralio.isdk.sdkservice.auth.";
    /** The example's own action for a system event. */
    private static final String SYSTEM_EVENT = "jp.co.velralio.ssdk.sample.example.SYSTEM_EVENT";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's USB driver: prints its calls. */
    public static class PrintingDriver implements UsbDriver {
        /**
         * Set in init and used by open and close, so those two print null if called before init.
         */
        private String name;
        public void init(UsbDevice device, UsbDeviceConnection con) {
            name = device.getDeviceName();
            // Every driver line starts with "J7:", so the driver's calls appear within the USB
            // step.
            System.out.println("J7: " + name + " init");
        }
        public void open() {
            System.out.println("J7: " + name + " open");
        }
        public void close() {
            System.out.println("J7: " + name + " close");
        }
    }

    @Test
    public void run() throws Exception {
        // The app's start: its initializers, as an Application.onCreate would register them.
        new CustomAuthInitializer() {
            @Override
            protected void prepare(Context ctx, PreparationCallback callback) {
                callback.notifyCustomAuthReady();
            }
        }.register();
        // Both initializers call ready inside prepare, so each side's ready notice follows as soon
        // as its setup runs.
        new TrackingInitializer() {
            @Override
            public void prepare(Context context, PreparationCallback callback) {
                callback.notifyTrackingReady();
            }
        }.register();

        // J1 and J2: the SDK service asks for the custom auth kinds; the setup then says ready.
        final Bundle[] answer = new Bundle[1];
        // Ordered, so the final receiver sees the result extras that the app's receiver filled in.
        app.sendOrderedBroadcast(new Intent(AUTH + "custom.SYS_ASK_CUSTOM_AUTH_KIND"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent i) {
                        answer[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        idle();
        // Prints the kinds map stored under the package name.
        System.out.println("J1: " + answer[0].getSerializable(app.getPackageName()));
        // sent throws AssertionError if the ready notice was never broadcast.
        Intent ready = sent(AUTH + "custom.NOTIFY_CUSTOM_AUTH_READY");
        System.out.println("J2: " + ready.getAction() + " PACKAGE_NAME=" + ready.getStringExtra("PACKAGE_NAME"));

        // J3: a screen, then the display restriction notices, then closeAll.
        AuthScreen screen = new AuthScreen() {
            @Override protected void onStart() { System.out.println("J3: onStart"); }
            @Override protected void onStop() { System.out.println("J3: onStop"); }
            @Override protected void onShow() { System.out.println("J3: onShow"); }
            @Override protected void onHide() { System.out.println("J3: onHide"); }
            @Override
            protected View createView(Object prm) {
                TextView v = new TextView(app);
                v.setText(String.valueOf(prm));
                return v;
            }
        };
        // Started before any restriction notice, so the next line prints opening=false.
        screen.start("Please log in");
        System.out.println("J3: started, opening=" + ScreenState.isScreenOpening());
        restrict(false);
        System.out.println("J3: RESTRICT=false, opening=" + ScreenState.isScreenOpening() + ", window shows: "
                + ((TextView) ((ViewGroup) windows().get(0)).getChildAt(0)).getText());
        restrict(true);
        // Once restricted, the window count is expected to be 0.
        System.out.println("J3: RESTRICT=true, opening=" + ScreenState.isScreenOpening() + ", windows=" + windows().size());
        AuthScreen.closeAll();
        // After closeAll, the current screen prints as null.
        System.out.println("J3: closeAll, opening=" + ScreenState.isScreenOpening()
                + ", current=" + ScreenState.getCurrentScreen());

        // J4: the SDK service asks for the permission set; the app's initializer answers.
        app.sendBroadcast(new Intent(AUTH + "extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST"));
        idle();
        // Found only if the tracking initializer's ready call led to the ready notice.
        Intent permReady = sent(AUTH + "extlimit.ExtLimitManager.SET_PERMISSIONS_READY");
        System.out.println("J4: " + permReady.getAction() + " APP_NAME=" + permReady.getStringExtra("APP_NAME"));

        // J5: a system event, then the same after unregister.
        final List<SsdkEvent> events = new ArrayList<SsdkEvent>();
        SystemEventReceiver receiver = new SystemEventReceiver() {
            @Override
            protected void onReceiveEvent(SsdkEvent event) {
                events.add(event);
                System.out.println("J5: received " + event.getAction());
            }
        };
        receiver.register(app, new String[] {SYSTEM_EVENT});
        // Sent with the app event permission, the one a SystemEventReceiver accepts in
        // SsdkEventReceiverTest.
        app.sendBroadcast(new Intent(SYSTEM_EVENT), "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        idle();
        receiver.unregister();
        app.sendBroadcast(new Intent(SYSTEM_EVENT), "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        idle();
        // Expected to be 1, because the second broadcast comes after unregister.
        System.out.println("J5: after unregister, events received in all=" + events.size());

        // J6: keep-alive; the alarm's broadcast starts the service.
        AppKeepAliveService.start(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The delay is printed as trigger time minus now, which AppKeepAliveServiceTest expects to
        // be 1000 ms.
        System.out.println("J6: alarm in " + (alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime())
                + " ms, every " + alarm.getIntervalMs() + " ms");
        // Sending the PendingIntent directly delivers the alarm's broadcast without waiting for
        // the trigger time.
        alarm.operation.send();
        idle();
        System.out.println("J6: started " + shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Cancels the alarm and the restarts, as AppKeepAliveServiceTest's stop test expects.
        AppKeepAliveService.stop(app);

        // J7: two attached devices, one mapped to the driver and one left to the default.
        UsbDevice mapped = usbDevice("/dev/bus/usb/001/002", 1234, 5);
        UsbDevice other = usbDevice("/dev/bus/usb/001/003", 4321, 6);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // true registers the device with permission already granted in the UsbManager shadow.
        shadowOf(usb).addOrUpdateUsbDevice(mapped, true);
        shadowOf(usb).addOrUpdateUsbDevice(other, true);
        HashMap<String, String> drivers = new HashMap<String, String>();
        drivers.put("1234_5", PrintingDriver.class.getName());
        drivers.put("default", PrintingDriver.class.getName());
        // The driver list travels as a HashMap extra that maps each key to a driver class name.
        ServiceController<UsbDeviceService> service = Robolectric.buildService(UsbDeviceService.class,
                new Intent(app, UsbDeviceService.class).putExtra(UsbDeviceService.EXTRA_DRIVER_LIST, drivers));
        System.out.println("J7: attached " + usb.getDeviceList().size() + " devices");
        // create, then onStartCommand with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        for (UsbDevice device : new UsbDevice[] {mapped, other}) {
            // The permission result broadcast is sent for one device at a time with the granted
            // flag set, and idled after each.
            app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                    .putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            idle();
        }
        // Detaches only the mapped device, whose driver prints its calls.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mapped));
        idle();
        service.destroy();

        // J8: the broadcast that releases the stopped state.
        Intent release = new Intent(app, ReleaseStoppedStateReceiver.class);
        app.sendBroadcast(release);
        idle();
        // Prints the first receiver the package manager resolves for the explicit intent.
        System.out.println("J8: sent to " + app.getPackageManager().queryBroadcastReceivers(release, 0).get(0).activityInfo.name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first recorded broadcast with the action, so a repeated notice goes unseen here.
     */
    private Intent sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError(action + " was not sent");
    }

    /**
     * The views held by the window manager shadow; the list is empty when no overlay is open.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Puts the flag in RESTRICT and sends it under the custom UI permission, as
     * AuthScreenTest.restrict does.
     */
    private void restrict(boolean restrict) {
        app.sendBroadcast(new Intent(AUTH + "custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN")
                .putExtra("RESTRICT", restrict), AUTH + "CUSTOM_UI_EVENT_PERMISSION");
        idle();
    }

    /**
     * Shadow.newInstanceOf builds a UsbDevice without calling its constructor. The name, vendor id
     * and product id are then written into private fields by name, so these field names must exist
     * in the platform class.
     */
    private static UsbDevice usbDevice(String name, int vendorId, int productId) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        return device;
    }
}

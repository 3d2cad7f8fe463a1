/*
 * Exercises UsbDeviceService under Robolectric, with two fake USB devices attached to the shadow
 * UsbManager before each test. Each test starts the service with an optional map from
 * "vendorId_productId" keys, or "default", to driver class names. It then sends permission and
 * detach broadcasts and drains the main looper after each one. The fake drivers append "Class
 * action deviceName" lines to the shared calls list, and the assertions compare that list in
 * order. One test shadows UsbDeviceConnection.close to count the connections the service closes.
 */
package jp.co.velralio.ssdk.sample.framework.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceServiceTest {

    /** The drivers' calls, in order. */
    static final List<String> calls = new ArrayList<String>();

    /**
     * Each line uses the runtime class name, so the subclass DefaultDriver logs under its own
     * name. init stores the device name that open and close later report.
     */
    public static class MappedDriver implements UsbDriver {
        private String name;
        public void init(UsbDevice device, UsbDeviceConnection con) {
            name = device.getDeviceName();
            calls.add(getClass().getSimpleName() + " init " + name);
        }
        public void open() { calls.add(getClass().getSimpleName() + " open " + name); }
        public void close() { calls.add(getClass().getSimpleName() + " close " + name); }
    }

    /**
     * Adds nothing, so its lines differ from MappedDriver's only by class name, which shows
     * whether the service picked the "default" entry.
     */
    public static class DefaultDriver extends MappedDriver {
    }

    /** Counts the connections closed. */
    @Implements(UsbDeviceConnection.class)
    public static class ClosedConnections {
        /**
         * Static because Robolectric creates the shadow instances itself; the test that installs
         * this shadow resets it to zero before starting.
         */
        static int count;
        @Implementation
        protected void close() { count++; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Vendor 1234 and product 5 give the key "1234_5" used in the driver lists, while 4321 and 6
     * match only "4321_6" in one test.
     */
    private final UsbDevice mapped = device("/dev/bus/usb/001/002", 1234, 5);
    private final UsbDevice unmapped = device("/dev/bus/usb/001/003", 4321, 6);

    private static UsbDevice device(String name, int vendorId, int productId) {
        // UsbDevice has no public way to set its name and ids, so it is built without a
        // constructor and its private fields are set by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        return device;
    }

    @Before
    public void attachDevices() {
        // The list is static, so clearing it here keeps one test's calls out of the next.
        calls.clear();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // true grants the app permission in the shadow manager, apart from the granted flag the
        // permission broadcasts carry.
        shadowOf(usb).addOrUpdateUsbDevice(mapped, true);
        shadowOf(usb).addOrUpdateUsbDevice(unmapped, true);
    }

    private ServiceController<UsbDeviceService> start(HashMap<String, String> drivers) {
        Intent intent = new Intent(app, UsbDeviceService.class);
        if (drivers != null) {
            intent.putExtra(UsbDeviceService.EXTRA_DRIVER_LIST, drivers);
        }
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, so the service has
        // its intent before any broadcast is sent.
        return Robolectric.buildService(UsbDeviceService.class, intent).create().startCommand(0, 1);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers so the
        // assertions that follow see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(UsbDevice device, boolean granted) {
        send(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    private static HashMap<String, String> driverList(String... keysAndClassNames) {
        HashMap<String, String> drivers = new HashMap<String, String>();
        // Pairs consecutive arguments as key and class name. An odd count throws
        // ArrayIndexOutOfBoundsException at i + 1, and a repeated key keeps the later class.
        for (int i = 0; i < keysAndClassNames.length; i += 2) {
            drivers.put(keysAndClassNames[i], keysAndClassNames[i + 1]);
        }
        return drivers;
    }

    @Test
    public void grantedDevicesGetTheirDriversUntilDetachOrDestroy() {
        // mapped matches "1234_5", while unmapped has no key of its own and gets the "default"
        // driver.
        ServiceController<UsbDeviceService> service = start(driverList(
                "1234_5", MappedDriver.class.getName(), "default", DefaultDriver.class.getName()));
        grant(mapped, true);
        grant(unmapped, true);
        assertEquals(Arrays.asList(
                "MappedDriver init /dev/bus/usb/001/002", "MappedDriver open /dev/bus/usb/001/002",
                "DefaultDriver init /dev/bus/usb/001/003", "DefaultDriver open /dev/bus/usb/001/003"), calls);

        calls.clear();
        // Only the detached device's driver is closed; the other stays open until destroy.
        send(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mapped));
        assertEquals(Arrays.asList("MappedDriver close /dev/bus/usb/001/002"), calls);
        // calls is not cleared after the detach, so the earlier close line stays first and destroy
        // adds the close of the driver still open.
        service.destroy();
        assertEquals(Arrays.asList("MappedDriver close /dev/bus/usb/001/002",
                "DefaultDriver close /dev/bus/usb/001/003"), calls);
    }

    @Test
    public void noDriverListSetsUpNothing() {
        start(null);
        grant(mapped, true);
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void deniedUnmappedWithoutDefaultOrUnknownClassMakeNoDriver() {
        // other (vendor 1, product 1) has no key and there is no "default". unmapped's key names a
        // class that does not exist, and mapped is denied, so no driver is made.
        UsbDevice other = device("/dev/bus/usb/001/004", 1, 1);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(other, true);
        start(driverList("1234_5", MappedDriver.class.getName(), "4321_6", "no.such.Driver"));
        grant(mapped, false);
        grant(unmapped, true);
        grant(other, true);
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void aSecondGrantForOneDeviceIsIgnored() {
        start(driverList("1234_5", MappedDriver.class.getName()));
        grant(mapped, true);
        grant(mapped, true);
        assertEquals(Arrays.asList(
                "MappedDriver init /dev/bus/usb/001/002", "MappedDriver open /dev/bus/usb/001/002"), calls);
    }

    @Test
    @Config(shadows = ClosedConnections.class)
    public void aConnectionThatGetsNoDriverIsClosed() {
        ClosedConnections.count = 0;
        start(driverList("1234_5", MappedDriver.class.getName()));
        grant(mapped, true);
        grant(mapped, true);
        grant(unmapped, true);
        // The first grant's connection goes to MappedDriver, whose close never closes it. The
        // repeat grant and unmapped, which has neither a key nor a default here, each close one: 1
        // + 1 = 2.
        assertEquals(2, ClosedConnections.count);
    }
}

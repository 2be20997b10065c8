/*
 * Runs the full rescan against three sources at once: PurifierStandIn on the LAN, CloudStandIn
 * serving an account and one device, and a Purifier with pid 2000001000 and a colon-separated MAC
 * that the tests call TCL. setUp signs in account 7, registers a bus listener and installs a
 * DeviceManager handler that records message what values. rescanWith starts a new LAN server for
 * each call and waits until handler message 6 and bus message 10031 have both arrived, which the
 * tests treat as the end of a rescan. tearDown unregisters the listener and stops both servers.
 */
package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.galbemex.app.AppManager;
import com.velberia.airpurifier.TestSupport;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class TclTest {
    private final Purifier tcl = new Purifier(2000001000, "AA:BB:CC:DD:EE:10", "Nursery", null);
    /**
     * handled and bus are cleared in each rescanWith, so the counts taken afterwards cover that
     * rescan only.
     */
    private final List<Integer> handled = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Integer> bus = Collections.synchronizedList(new ArrayList<Integer>());
    private final MessageListener listener = new MessageListener() {
        @Override
        public void onMessage(ServiceMessage message) {
            bus.add(message.what);
        }
    };
    private PurifierStandIn lan;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        // The cloud lines give account 7 with token t7, and one device B1 with pid 2000000002
        // named "Living room". cloudAt signs in with the same uid and token.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|B1|2000000002|Living room"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        AppManager.getInstance().dispatcher.register(listener);
        DeviceManager.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                handled.add(msg.what);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        AppManager.getInstance().dispatcher.unregister(listener);
        cloud.stop();
        // lan is assigned only in rescanWith, so every test must call it at least once before
        // tearDown.
        lan.stop();
    }

    private void rescanWith(Purifier... purifiers) throws Exception {
        // Each call replaces lan without stopping the previous server; the first test stops it
        // itself before its second rescan.
        lan = new PurifierStandIn(0, Arrays.asList(purifiers));
        TestSupport.lanAt(lan.port());
        handled.clear();
        bus.clear();
        DeviceManager.getInstance().reScan();
        TestSupport.waitFor(() -> handled.contains(6) && bus.contains(10031));
    }

    @Test
    public void rescanListsLanCloudAndTclDevicesOnceAndFinishes() throws Exception {
        rescanWith(new Purifier(1000000001, "0A0000000001", "Bedroom", null), tcl);
        List names = new ArrayList();
        for (Object device : DeviceManager.getAllDevices()) {
            names.add(((AirDevice) device).getName());
        }
        Collections.sort(names);
        // The TCL device is listed with an underscore and the last four MAC hex digits, EE10,
        // appended to its name.
        assertEquals(Arrays.asList("Bedroom", "Living room", "Nursery_EE10"), names);
        // Three sources finish, yet handler message 6 arrives only once per rescan.
        assertEquals(1, Collections.frequency(handled, 6));

        // A TCL scan that finds nothing still ends the rescan.
        lan.stop();
        rescanWith(new Purifier(1000000001, "0A0000000001", "Bedroom", null));
        // With no TCL purifier, the list holds Bedroom and the cloud's Living room. The bus was
        // cleared in rescanWith, so a single 10031 means this rescan ended exactly once.
        assertEquals(2, DeviceManager.getAllDevices().size());
        assertEquals(1, Collections.frequency(bus, 10031));
    }

    @Test
    public void tclHumidifierAndWorkModeReachTheDeviceAndItsReadingsComeBack() throws Exception {
        // Set before the rescan so the first status carries them. Key 0x10008 appears as display 1
        // ("-3"), 0x10009 as humidity 61, and 0x10016 as water shortage 1.
        tcl.set(0x10008, -3);
        tcl.set(0x10009, 61);
        tcl.set(0x10016, 1);
        rescanWith(tcl);
        final AirDeviceImpl device = (AirDeviceImpl) DeviceManager.findDevice(tcl.mac);
        assertTrue(device.isLocalConnection());
        device.onConnected();
        TestSupport.waitFor(() -> device.isAuthorized() && device.getHumidity() == 61);
        assertEquals("-3", device.getDisplayValue(1));
        assertEquals(1, device.getWaterShortage());

        // Property 20 reaches the Purifier's key 20, and setWorkMode reaches key 11.
        device.setProperty(20, (byte) 51);
        device.setWorkMode(3);
        TestSupport.waitFor(() -> tcl.get(20) == 51 && tcl.get(11) == 3);
        tcl.set(0x10016, 0);
        // requestStatus asks for a fresh status, which brings back the cleared water shortage
        // along with the new humidifier and work-mode values.
        device.requestStatus();
        TestSupport.waitFor(() -> device.getWaterShortage() == 0);
        assertEquals(51, device.getHumidifierState());
        assertEquals(3, device.getWorkMode());
    }
}

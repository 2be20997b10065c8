/*
 * Runs DeviceManager against the cloud at cloud.url(), which has one account and four devices, and
 * checks scanning, merging with the LAN, and cloud commands. setUp resets shared state, turns
 * Wi-Fi on, sets the LAN port and cloud credentials, and gives DeviceManager a main-looper handler
 * that records each message code. The tests wait on that record. tearDown stops the cloud after
 * every test.
 */
package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.galbemex.app.AppManager;
import com.galbemex.cloud.task.CloudConnectTask;
import com.velberia.airpurifier.TestSupport;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private CloudStandIn cloud;
    /**
     * A synchronized list, since the handler appends to it while the tests poll it.
     */
    private final List<Integer> messages = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Each line is split on "|". Device lines carry the account, mac, product id, name and
        // options. A1 and A2 share a product, B1 has another, and C1 is marked not online.
        cloud = new CloudStandIn(0, Arrays.asList(
                "account|7|t7",
                "device|7|A1|1000000001|Bedroom|pm25=42,history=1700000000:60;1700000600:48",
                "device|7|A2|1000000001|Hall|lag=200",
                "device|7|B1|2000000001|Living room|lag=200,pm25=18",
                "device|7|C1|2000001000|Nursery|online=0"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        DeviceManager.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        });
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static AirDeviceImpl find(String mac) {
        return (AirDeviceImpl) DeviceManager.findDevice(mac);
    }

    private void rescan() throws Exception {
        DeviceManager.getInstance().reScan();
        // Returns once the handler has recorded code 6.
        TestSupport.waitFor(() -> messages.contains(6));
    }

    @Test
    public void rescanListsTheAccountsCloudDevices() throws Exception {
        rescan();
        // All four cloud devices are listed, offline ones included.
        assertEquals(4, DeviceManager.getServerDevices().size());
        AirDeviceImpl bedroom = find("A1");
        assertEquals("Bedroom", bedroom.getName());
        assertEquals(42, bedroom.getPm25Value());
        assertFalse(bedroom.isOffline());
        // the cloud's two points, then the reading just received
        assertEquals(3, bedroom.getHistory().points.size());
        assertEquals(48, bedroom.getHistory().points.get(1).value);
        assertEquals(42, bedroom.getHistory().points.get(2).value);
        // A2 and B1 both report lag 200, yet only A2 is offline; they differ only in product id.
        assertTrue(find("A2").isOffline());
        // Base64 status, and 200 s is within this product's 1500 s
        assertEquals(18, find("B1").getPm25Value());
        assertEquals(2000000001, find("B1").getProductId());
        assertFalse(find("B1").isOffline());
        // online=0 makes C1 offline.
        assertTrue(find("C1").isOffline());
    }

    @Test
    public void aListTheCloudRefusesFinishesTheScanWithFalse() throws Exception {
        final List<Boolean> finished = new ArrayList<Boolean>();
        // The bridge's callback records each scan finish. The connect task below is expected to
        // finish through it exactly once.
        ServerScanBridge bridge = new ServerScanBridge(null);
        bridge.scanCallback = new ScanCallback() {
            @Override
            public void onDeviceFound(AirDevice device) {
            }

            @Override
            public void onScanFinish(DeviceScanner scanner, boolean success) {
                finished.add(success);
            }
        };
        // Runs the connect task on the test's own thread, with a token the cloud rejects.
        new CloudConnectTask(AppManager.getInstance().context, "7", "wrong").run();
        TestSupport.waitFor(() -> !finished.isEmpty());
        // Exactly one finish, reported as failed.
        assertEquals(Arrays.asList(false), finished);
    }

    @Test
    public void aDeviceOnTheLanAndInTheCloudIsOneServerEntry() throws Exception {
        // A LAN purifier with the same product id and mac as cloud device A1.
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(new Purifier(1000000001, "A1", "Bedroom", null)));
        TestSupport.lanAt(lan.port());
        try {
            rescan();
        } finally {
            lan.stop();
        }
        int entries = 0;
        for (Object device : DeviceManager.getAllDevices()) {
            entries += ((AirDevice) device).getMac().equals("A1") ? 1 : 0;
        }
        // Seen on both sides, A1 is still one entry. It stays marked as a server device but takes
        // the LAN address.
        assertEquals(1, entries);
        assertTrue(find("A1").isServerDevice());
        assertTrue(find("A1").getAddress().startsWith("127.0.0.1:"));
    }

    @Test
    public void cloudCommandsChangeTheDeviceAndItsReadings() throws Exception {
        rescan();
        final AirDeviceImpl device = find("A1");
        final Purifier purifier = cloud.device("A1").purifier;
        DeviceManager.setCurrentDevice(device);
        device.onConnected();
        device.setPower(0);
        // Each command is checked on both sides: the purifier's stored values in the cloud and the
        // device's own state.
        TestSupport.waitFor(() -> purifier.get(6) == 0 && device.getMode() == 0);
        device.setFanLevel(2);
        device.setAutoMode(true);
        TestSupport.waitFor(() -> purifier.get(7) == 2 && purifier.get(9) == 1);
        // Changes a value only on the cloud side. The device shows it by the time the next
        // command's fan change has arrived.
        purifier.set(0x10001, 99);
        device.setFanLevel(3);
        TestSupport.waitFor(() -> device.getPm25Value() == 99 && device.getFanLevel() == 3);

        final List<String> replies = new ArrayList<String>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(ServiceMessage message) {
                if (message.what == 10017) {
                    replies.add(message.data.getString("response"));
                }
            }
        };
        // Command replies arrive on the app's bus, and this listener keeps those with code 10017.
        AppManager.getInstance().dispatcher.register(listener);
        cloud.device("A1").control = false;
        device.setPower(1);
        TestSupport.waitFor(() -> !replies.isEmpty());
        // With control refused, the command still gets a reply, and its code is 2.
        assertTrue(replies.get(0).contains("\"code\":2"));
        // Unregistered so the shared dispatcher keeps no listener from this test.
        AppManager.getInstance().dispatcher.unregister(listener);

        cloud.device("A1").control = true;
        // With the device offline in the cloud, the command turns the device offline, leaves the
        // purifier's value 6 at 0, and the device stays current.
        cloud.device("A1").online = false;
        device.setPower(1);
        TestSupport.waitFor(() -> device.isOffline());
        assertEquals(0, purifier.get(6));
        assertSame(device, DeviceManager.getCurrentDevice());
    }
}

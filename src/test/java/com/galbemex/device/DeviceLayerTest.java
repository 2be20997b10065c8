/*
 * Exercises AirDeviceImpl and DeviceManager under Robolectric without a real purifier. Status
 * bytes are fed through onDataReceived and must land in each product id's readings. Setters on a
 * device whose address points at a local ServerSocket must write the expected command lines. The
 * manager must merge a LAN entry and a cloud entry that share a MAC, and DeviceStatusTask must
 * mark a long-silent device offline. Every test starts from TestSupport.reset, so no device list,
 * current device or preference carries over. Every device is built through the device helper.
 */
package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.galbemex.app.AppManager;
import com.galbemex.utils.HexCodec;
import com.velberia.airpurifier.TestSupport;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds each device the same way, with an empty byte array and zeros for the two long
     * arguments. The pid chooses how status bytes are decoded and how commands are framed, as the
     * five pids in decodesEachProductsStatus show. initHandlers runs before setConnectType and
     * before any data or command reaches the device, so no test device skips it.
     */
    private static AirDeviceImpl device(String mac, String address, int pid, int connectType) {
        AirDeviceImpl device = new AirDeviceImpl("name " + mac, address, mac, new byte[0], "v1", 0L, 0L, pid);
        device.initHandlers();
        device.setConnectType(connectType);
        return device;
    }

    @Test
    public void decodesEachProductsStatus() {
        // power 1, fan 4, lock 1, PM2.5 0x0123, odour 2, run hours 500, life 75
        AirDeviceImpl a = device("A", null, 1000000001, 1);
        // The frame is split so the run-hours and filter-life bytes stand apart. The same bytes
        // under another pid would be read differently, which is why each product below gets its
        // own frame.
        a.onDataReceived(HexCodec.decode("01040101230002" + "01F4" + "4B"), false);
        assertEquals(1, a.getMode());
        assertEquals(4, a.getFanLevel());
        // For this pid, isAutoMode reports the byte the frame comment calls lock.
        assertTrue(a.isAutoMode());
        // 0x123 is 291, the two PM2.5 bytes read as one unsigned value, high byte first.
        assertEquals(0x123, a.getPm25Value());
        assertEquals(2, a.getFormaldehyde());
        assertEquals(500, a.getRunHours());
        assertEquals(75, a.getFilterLife());

        // power 0, mode 3, lock 0, speed 2, anion 1, PM2.5 40, odour 1, hours 10, life 90
        AirDeviceImpl b = device("B", null, 1000000003, 1);
        b.onDataReceived(HexCodec.decode("000300020100280001000A5A"), false);
        assertEquals(0, b.getMode());
        assertEquals(3, b.getFanLevel());
        // For this pid, getFanLevel returns the byte the frame comment calls mode (3), and
        // getWorkMode returns the speed byte (2).
        assertEquals(2, b.getWorkMode());
        // Property 13 holds the anion byte as a raw Byte, so the expected value is cast to byte
        // and assertEquals compares two Bytes.
        assertEquals((byte) 1, b.getProperty(13));

        AirDeviceImpl c = device("C", null, 1000000002, 1);
        // Only two readings are pinned for this pid: 0x003C is PM2.5 60 and 0x0064 is run hours
        // 100.
        c.onDataReceived(HexCodec.decode("0102003C0064"), false);
        assertEquals(60, c.getPm25Value());
        assertEquals(100, c.getRunHours());

        // power 1, fan 85, lock 0, anion 1, PM2.5 12, formaldehyde 0.05, hours 4000, life 10
        AirDeviceImpl d = device("D", null, 2000000001, 1);
        d.onDataReceived(HexCodec.decode("015500" + "01000C00050FA00A"), false);
        assertEquals(85, d.getFanLevel());
        // The raw formaldehyde value 0x0005 comes back from getDisplayValue(5) as "0.05", one
        // hundredth of the raw number.
        assertEquals("0.05", d.getDisplayValue(5));
        assertEquals(4000, d.getRunHours());

        // power 1, fan 11, lock 0, speed 4, humidifier 51, PM2.5 1200, hours 7, temperature -5,
        // humidity 45 %, tank empty
        AirDeviceImpl e = device("E", null, 2000001000, 1);
        e.onDataReceived(HexCodec.decode("010B000433" + "04B00007FFFB2D01"), false);
        assertEquals(11, e.getFanLevel());
        assertEquals(4, e.getWorkMode());
        assertEquals(51, e.getHumidifierState());
        // A PM2.5 reading of 1200 (0x04B0) is shown as "999" by getDisplayValue(3), so that
        // display is capped.
        assertEquals("999", e.getDisplayValue(3));
        // The temperature bytes 0xFFFB are read as a signed value, giving -5.
        assertEquals("-5", e.getDisplayValue(1));
        assertEquals(45, e.getHumidity());
        assertEquals(1, e.getWaterShortage());

        // An empty status, as the cloud sends for some devices, keeps the defaults.
        AirDeviceImpl empty = device("F", null, 2000001000, 2);
        // Connect type 2 with no bytes leaves every reading at its initial zero, and the display
        // text is "0".
        empty.onDataReceived(new byte[0], false);
        assertEquals(0, empty.getPm25Value());
        assertEquals("0", empty.getDisplayValue(1));
    }

    @Test
    public void buildsCommandFramesOnTheLanLink() throws Exception {
        // The server thread fills this list while waitFor reads it on the test thread, so both
        // sides lock on it.
        final List<String> lines = new ArrayList<String>();
        final ServerSocket server = new ServerSocket(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    OutputStream out = socket.getOutputStream();
                    for (String line; (line = in.readLine()) != null; ) {
                        // Only a HELLO line gets an answer. CMD lines are recorded without a
                        // reply, and any other line is ignored.
                        if (line.equals("HELLO")) {
                            out.write("HELLO 00\n".getBytes());
                        } else if (line.startsWith("CMD ")) {
                            synchronized (lines) {
                                lines.add(line);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
        AirDeviceImpl device = device("AA", "127.0.0.1:" + server.getLocalPort(), 1000000001, 1);
        device.setPower(1);
        // Waiting for the power frame first shows the link is carrying frames before the next
        // three setters run. The final assertion then needs all four lines, in the order the
        // setters were called.
        TestSupport.waitFor(() -> {
            synchronized (lines) {
                return lines.contains("CMD CB06000001BC");
            }
        });
        device.setFanLevel(3);
        device.setAutoMode(true);
        device.resetFilter();
        TestSupport.waitFor(() -> {
            synchronized (lines) {
                return lines.size() >= 4;
            }
        });
        // Closing the listening socket leaves the accepted one open. The reader thread stops only
        // when its input ends or fails, and the empty catch swallows that failure.
        server.close();
        // The list is read here without the lock, after waitFor has seen four entries.
        assertEquals(Arrays.asList("CMD CB06000001BC", "CMD CB07000003BC", "CMD CB09000001BC",
                "CMD CB080000BC"), lines);
    }

    @Test
    public void mergesLocalAndServerEntriesOfOneMacAndListsServerDevicesFirst() {
        // DeviceManager is a singleton, and reset clears its list before each test.
        DeviceManager manager = DeviceManager.getInstance();
        AirDeviceImpl local = device("MAC1", "10.0.0.5:1", 1000000001, AirDevice.CONNECT_LOCAL);
        local.onDataReceived(HexCodec.decode("01040101230002" + "01F4" + "4B"), false);
        AirDeviceImpl lanOnly = device("MAC2", "10.0.0.6:1", 1000000001, AirDevice.CONNECT_LOCAL);
        AirDeviceImpl server = device("MAC1", null, 1000000001, AirDevice.CONNECT_SERVER);
        manager.addDevice(local);
        manager.addDevice(lanOnly);
        // The server entry is added after the local one with the same MAC, and it absorbs the
        // local entry. It takes the local address and readings, and the local object is no longer
        // listed.
        manager.addDevice(server);

        // getAllDevices is static and returns a raw List. Server entries come first, then LAN-only
        // ones.
        List all = DeviceManager.getAllDevices();
        assertEquals(2, all.size());
        assertSame(server, all.get(0));
        assertSame(lanOnly, all.get(1));
        assertEquals("10.0.0.5:1", server.getAddress());
        assertEquals(0x123, server.getPm25Value());
        assertTrue(server.isServerDevice());
        // The merged entry reports both a server and a local connection.
        assertTrue(server.isLocalConnection());

        // The same device found again on the LAN stays one entry.
        manager.addDevice(device("MAC1", "10.0.0.5:1", 1000000001, AirDevice.CONNECT_LOCAL));
        assertEquals(2, DeviceManager.getAllDevices().size());
        // The lookup of "mac1" finds the entry added as "MAC1", so findDevice ignores case.
        assertSame(server, DeviceManager.findDevice("mac1"));
    }

    @Test
    public void silentDeviceTurnsOfflineAndIsAnnounced() {
        final List<String> announced = new ArrayList<String>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(ServiceMessage message) {
                // Message what 3 carries the device's did in its data bundle; only those messages
                // are collected.
                if (message.what == 3) {
                    announced.add(message.data.getString("did"));
                }
            }
        };
        AppManager.getInstance().dispatcher.register(listener);
        // Advancing the clock 30 minutes first keeps elapsedRealtime minus 151000 positive.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        AirDeviceImpl quiet = device("QUIET", null, 1000000001, AirDevice.CONNECT_SERVER);
        AirDeviceImpl mfresh = device("SLOW", null, 2000000001, AirDevice.CONNECT_SERVER);
        AirDeviceImpl fresh = device("FRESH", null, 1000000001, AirDevice.CONNECT_SERVER);
        // After 151 seconds of silence the pid 1000000001 device turns offline, but the pid
        // 2000000001 device does not. The limit therefore depends on the product.
        quiet.lastUpdateTime = SystemClock.elapsedRealtime() - 151000;
        mfresh.lastUpdateTime = SystemClock.elapsedRealtime() - 151000;
        fresh.lastUpdateTime = SystemClock.elapsedRealtime();
        // setDevices replaces the list the task walks.
        DeviceManager.setDevices(Arrays.asList(quiet, mfresh, fresh));

        // run is called directly on the test thread. idle then runs whatever the task left on the
        // main looper before the listener is removed.
        new DeviceStatusTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        AppManager.getInstance().dispatcher.unregister(listener);

        assertTrue(quiet.isOffline());
        assertFalse(mfresh.isOffline());
        assertFalse(fresh.isOffline());
        assertEquals(Arrays.asList("QUIET"), announced);
    }
}

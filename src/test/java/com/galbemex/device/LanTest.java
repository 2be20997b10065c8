/*
 * Drives LAN discovery and control against PurifierStandIn, a local server holding two Purifier
 * entries of different product ids, one with password "1234". setUp resets app state, puts the
 * phone on Wi-Fi and points the LAN settings at the server's port; tearDown stops the server. A
 * test scans with DeviceManager, LocalScanner or AutoStartManager, finds the device by MAC, and
 * calls onConnected to verify the password. It then checks commands from both sides: the
 * Purifier's stored values through set and get, and the device's own readings.
 */
package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class LanTest {
    /**
     * A new server is built on port 0 in every setUp and stopped in tearDown, so each test's scan
     * sees a fresh threeM and healthlead.
     */
    private PurifierStandIn standIn;
    /**
     * JUnit builds a new LanTest for each test, so set calls and password changes made in one test
     * never reach another.
     */
    private final Purifier threeM = new Purifier(1000000001, "0A0000000001", "Bedroom", null);
    private final Purifier healthlead = new Purifier(1000000003, "0A0000000003", "Study", "1234");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        standIn = new PurifierStandIn(0, Arrays.asList(threeM, healthlead));
        TestSupport.lanAt(standIn.port());
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /**
     * Returns null until a scan has added the MAC; the tests poll it through waitFor.
     */
    private static AirDeviceImpl find(String mac) {
        return (AirDeviceImpl) DeviceManager.findDevice(mac);
    }

    @Test
    public void rescanFindsThePurifiersOfTwoProducts() throws Exception {
        // Key 0x10001 is set before the scan, so the first status read during discovery already
        // shows PM2.5 88.
        threeM.set(0x10001, 88);
        final List<Integer> messages = Collections.synchronizedList(new ArrayList<Integer>());
        // init installs a main-looper handler that records each message what. The test expects 1
        // once both devices are found, and 6 possibly later.
        DeviceManager manager = DeviceManager.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        });
        manager.reScan();
        TestSupport.waitFor(() -> find(threeM.mac) != null && find(healthlead.mac) != null);
        assertEquals("Bedroom", find(threeM.mac).getName());
        assertEquals(88, find(threeM.mac).getPm25Value());
        assertEquals(1000000003, find(healthlead.mac).getProductId());
        // 35 is never set in this test, so it is the reading healthlead's Purifier starts with.
        assertEquals(35, find(healthlead.mac).getPm25Value());
        assertTrue(find(threeM.mac).isLocalConnection());
        assertTrue(messages.contains(1));
        // Message 6 may come after the devices are listed, so it is waited for rather than
        // asserted.
        TestSupport.waitFor(() -> messages.contains(6));
    }

    @Test
    public void scanOffWifiFinishesAtOnce() {
        TestSupport.wifi(false);
        final List<Boolean> finished = new ArrayList<Boolean>();
        // Off Wi-Fi, startScan calls onScanFinish with false before returning and leaves
        // connection null. finished is therefore checked without waiting.
        LocalScanner scanner = new LocalScanner(null);
        scanner.scanListener = new ScanCallback() {
            @Override
            public void onDeviceFound(AirDevice device) {
            }

            @Override
            public void onScanFinish(DeviceScanner s, boolean success) {
                finished.add(success);
            }
        };
        scanner.startScan();
        assertEquals(Arrays.asList(false), finished);
        assertEquals(null, scanner.connection);
    }

    /**
     * Scans with the manager's own localScanner, sets the already encoded password on the found
     * device and calls onConnected. It returns only once isConnected holds, and fails after
     * waitFor's ten seconds.
     */
    private AirDeviceImpl scanAndConnect(Purifier purifier, String password) throws Exception {
        DeviceManager.getInstance().localScanner.startScan();
        TestSupport.waitFor(() -> find(purifier.mac) != null);
        AirDeviceImpl device = find(purifier.mac);
        device.setPassword(password);
        device.onConnected();
        TestSupport.waitFor(() -> device.isConnected());
        return device;
    }

    @Test
    public void lanCommandsChangeThePurifierAndTheReadingsFollow() throws Exception {
        final AirDeviceImpl device = scanAndConnect(healthlead, CryptoUtil.encode("1234".getBytes()));
        assertTrue(device.isAuthorized());
        // Run hours are raised on the Purifier while the commands go out; the wait below sees 700
        // only after a status has come back.
        healthlead.set(0x10005, 700);
        device.setPower(0);
        device.setFanLevel(3);
        device.setAutoMode(true);
        device.setWorkMode(2);
        device.setProperty(13, (byte) 1);
        // The condition needs property 13 applied on the Purifier, read back on the device, and
        // the new run hours arrived. The assertions below run only after all three.
        TestSupport.waitFor(() -> healthlead.get(13) == 1 && device.getProperty(13).equals((byte) 1) && device.getRunHours() == 700);
        // The setters map to Purifier keys: setPower to 6, setFanLevel to 7, setAutoMode to 9
        // (true becomes 1) and setWorkMode to 11.
        assertEquals(0, healthlead.get(6));
        assertEquals(3, healthlead.get(7));
        assertEquals(1, healthlead.get(9));
        assertEquals(2, healthlead.get(11));
        assertEquals(0, device.getMode());
        assertEquals(2, device.getWorkMode());

        // A filter reset sets run hours on the device to zero and sets the Purifier's key 0x10006
        // to 100.
        device.resetFilter();
        TestSupport.waitFor(() -> device.getRunHours() == 0);
        assertEquals(100, healthlead.get(0x10006));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        final List<String> results = new ArrayList<String>();
        DeviceManager.getInstance().localScanner.startScan();
        TestSupport.waitFor(() -> find(healthlead.mac) != null);
        AirDeviceImpl device = find(healthlead.mac);
        device.setPassword(CryptoUtil.encode("0000".getBytes()));
        // The callback is assigned before onConnected, so the verification result has somewhere to
        // go.
        device.verifyCallback = new VerifyCallback() {
            @Override
            public void onVerifySuccess() {
                results.add("ok");
            }

            @Override
            public void onVerifyFailed() {
                results.add("refused");
            }
        };
        device.onConnected();
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("refused"), results);
        // A refused password leaves the link connected but not authorized.
        assertTrue(device.isConnected());
        assertFalse(device.isAuthorized());
    }

    @Test
    public void autoStartPowersOnOnlyTheListedPurifiers() throws Exception {
        // threeM is given the password "pw" to match the encoded one saved below. healthlead keeps
        // "1234", which matches its saved password too.
        threeM.password = "pw";
        threeM.set(6, 0);
        healthlead.set(6, 0);
        AppPrefs prefs = AppPrefs.getInstance();
        // Only threeM's MAC is in "ai_switch". Both purifiers have a saved password, so the list
        // alone decides which one is powered on.
        prefs.putStringSet("ai_switch", new HashSet(Arrays.asList(threeM.mac)));
        prefs.saveEncryptedPassword(threeM.mac, CryptoUtil.encode("pw".getBytes()));
        prefs.saveEncryptedPassword(healthlead.mac, CryptoUtil.encode("1234".getBytes()));

        // AutoStartManager scans with its own localScanner, not DeviceManager's.
        AutoStartManager.getInstance().localScanner.startScan();
        TestSupport.waitFor(() -> threeM.get(6) == 1);
        // The 300 ms pause gives a command to healthlead time to arrive before its power key is
        // checked.
        Thread.sleep(300);
        assertEquals(0, healthlead.get(6));
    }
}

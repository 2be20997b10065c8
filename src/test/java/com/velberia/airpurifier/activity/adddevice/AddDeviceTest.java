package com.velberia.airpurifier.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.device.AirDevice;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.activity.ActivityAddDevice;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Capability string of a WPA2 network, used for the home network in setUp and in the fake scan
     * results.
     */
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
    private CloudStandIn cloud;
    private PurifierStandIn lan;
    private final Purifier fresh = new Purifier(1000000001, "0A00000000F1", "New purifier", null);

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.homeWifi("Home", 2437, WPA2);
        // Each test starts with the purifier accepting setup; tests that need a silent purifier
        // set this to false before sending.
        fresh.setupMode = true;
        lan = new PurifierStandIn(0, Arrays.asList(fresh));
        TestSupport.lanAt(lan.port());
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7"));
        lan.cloudUrl = cloud.url();
        TestSupport.cloudAt(cloud.url(), "7", "t7");
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        lan.stop();
    }

    private static Fragment current(final ActivityAddDevice host) throws Exception {
        // Waits until a fragment is in the container and its view is built, since reading views
        // from a fragment whose view is not yet made would fail.
        TestSupport.waitFor(() -> {
            Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.container);
            return f != null && f.getView() != null;
        });
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static <T extends Fragment> T showing(final ActivityAddDevice host, final Class<T> type) throws Exception {
        // current is called again after the wait because the instance seen inside the lambda is
        // not kept.
        TestSupport.waitFor(() -> type.isInstance(current(host)));
        return type.cast(current(host));
    }

    /** Intro, the product from its QR code, its instructions, up to the Wi-Fi form. */
    private static AddDeviceWifiFragment toWifiForm(ActivityAddDevice host, int pid) throws Exception {
        showing(host, AddDeviceStep1Fragment.class).getView().findViewById(R.id.btnAddStep1).performClick();
        Bundle product = new Bundle();
        product.putInt("pid", pid);
        // The camera scan is skipped by passing a Bundle with the product id straight to the
        // fragment's listener; MatchDeviceQrTest feeds real frames instead.
        showing(host, MatchDeviceQrFragment.class).listener.onNext(product);
        showing(host, AddDeviceStep22Fragment.class).getView().findViewById(R.id.btnAddStep2).performClick();
        return showing(host, AddDeviceWifiFragment.class);
    }

    private static void send(AddDeviceWifiFragment form, String password) {
        form.wifiPasswordEdit.setText(password);
        form.getView().findViewById(R.id.btnAddStep3).performClick();
    }

    @Test
    public void aPurifierInSetupModeJoinsIsNamedAndTheNameReachesTheCloud() throws Exception {
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        send(toWifiForm(host, 1000000001), "wifi-secret");
        DeviceChangeNameFragment rename = showing(host, DeviceChangeNameFragment.class);
        // Once the rename step shows, the current device is already the new purifier by MAC;
        // authorisation can come later, so it is awaited rather than asserted.
        AirDevice device = DeviceManager.getCurrentDevice();
        assertEquals(fresh.mac, device.getMac());
        TestSupport.waitFor(() -> device.isAuthorized());

        ((EditText) rename.getView().findViewById(R.id.txtDevName)).setText("Bedroom 2");
        rename.getView().findViewById(R.id.btnAddUnauth).performClick();
        TestSupport.waitFor(() -> host.isFinishing());
        assertEquals("Bedroom 2", cloud.device(fresh.mac).purifier.name);
        assertEquals("Bedroom 2", device.getName());
        // After the app is started again and its device list built, findDevice must still report
        // the new name.
        assertTrue(TestSupport.startApp().findViewById(R.id.device_list) != null);
        assertEquals("Bedroom 2", DeviceManager.findDevice(fresh.mac).getName());
    }

    @Test
    public void anAblePurifierIsRenamedOnItself() throws Exception {
        Purifier able = new Purifier(2000000002, "0B00000000F2", "New purifier", null);
        able.setupMode = true;
        lan.stop();
        lan = new PurifierStandIn(0, Arrays.asList(able));
        TestSupport.lanAt(lan.port());
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        send(toWifiForm(host, 2000000002), "wifi-secret");
        DeviceChangeNameFragment rename = showing(host, DeviceChangeNameFragment.class);
        TestSupport.waitFor(() -> DeviceManager.getCurrentDevice().isAuthorized());
        ((EditText) rename.getView().findViewById(R.id.txtDevName)).setText("Kitchen");
        rename.getView().findViewById(R.id.btnAddUnauth).performClick();
        TestSupport.waitFor(() -> able.name.equals("Kitchen") && DeviceManager.getCurrentDevice().getName().equals("Kitchen"));
    }

    @Test
    public void anEmptyOrShortPasswordIsRefusedHere() throws Exception {
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        AddDeviceWifiFragment form = toWifiForm(host, 1000000001);
        // A single space is refused as no password, and "short" has 5 characters, under the
        // minimum of 8.
        send(form, " ");
        assertEquals("Enter the Wi-Fi password", ShadowToast.getTextOfLatestToast());
        send(form, "short");
        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        // Both refusals keep the same form instance in place, and the purifier is left in setup
        // mode.
        assertTrue(current(host) == form);
        assertTrue(fresh.setupMode);
    }

    @Test
    public void theClearIconEmptiesTheName() throws Exception {
        // A device built in place, named Den, made current so the rename screen has a name to
        // edit.
        AirDeviceImpl device = new AirDeviceImpl("Den", "127.0.0.1:9", "L1", new byte[0], "1", 0L, 0L, 1000000001);
        DeviceManager.setCurrentDevice(device);
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        DeviceChangeNameFragment rename = new DeviceChangeNameFragment();
        // The rename fragment is put into the container directly, skipping the wizard steps.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, rename).commit();
        EditText name = (EditText) showing(host, DeviceChangeNameFragment.class).getView().findViewById(R.id.txtDevName);
        name.requestFocus();
        name.setText("Den");
        // Laying the field out at 600 by 100 gives it a width, so the touch can be placed 2 pixels
        // inside the right padding, over the clear icon.
        name.layout(0, 0, 600, 100);
        float x = name.getWidth() - name.getPaddingRight() - 2;
        long now = SystemClock.uptimeMillis();
        name.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("", name.getText().toString());
    }

    @Test
    public void aPurifierThatNeverAnswersEndsInTheTimeout() throws Exception {
        // With setup mode off the purifier never joins, so the wizard stays on the waiting screen.
        fresh.setupMode = false;
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        send(toWifiForm(host, 1000000001), "wifi-secret");
        SetupWaitingFragment waiting = showing(host, SetupWaitingFragment.class);
        // Lowering counter shortens the wait; the timeout toast then shows and the wizard returns
        // to the Wi-Fi form.
        waiting.counter = 2;
        TestSupport.waitFor(() -> "The purifier did not join the Wi-Fi in time".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> current(host) instanceof AddDeviceWifiFragment);
    }

    @Test
    public void onFiveGigahertzTheCheckWarnsAndASwitchToTheOfferedNetworkGoesOn() throws Exception {
        // The phone is on Home_5G at 5180 MHz; the scan results add Home at 2437 MHz, which is
        // also saved as a configuration, so the app has a 2.4 GHz network to offer.
        TestSupport.homeWifi("Home_5G", 5180, WPA2);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.BSSID = "00:11:22:33:44:66";
        home.capabilities = WPA2;
        home.frequency = 2437;
        shadowOf(wifi).setScanResults(Arrays.asList(wifi.getScanResults().get(0), home));
        WifiConfiguration known = new WifiConfiguration();
        // WifiConfiguration SSIDs are stored in double quotes, as the platform keeps them.
        known.SSID = "\"Home\"";
        wifi.addNetwork(known);
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        showing(host, AddDeviceStep1Fragment.class).getView().findViewById(R.id.btnAddStep1).performClick();
        Bundle product = new Bundle();
        product.putInt("pid", 1000000001);
        showing(host, MatchDeviceQrFragment.class).listener.onNext(product);
        showing(host, AddDeviceStep22Fragment.class).getView().findViewById(R.id.btnAddStep2).performClick();
        // With a 5 GHz network current, the Wi-Fi check page shows instead of the form, and its
        // text names 5 GHz.
        View check = showing(host, CheckWifiFragment.class).getView();
        assertTrue(((TextView) check.findViewById(R.id.check_wifi_content)).getText().toString().contains("5 GHz"));

        // Accepting the dialog starts the switch, which the test plays out as the network going
        // down and Home at 2437 MHz coming up, announcing each change so the app sees both.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        TestSupport.offline();
        TestSupport.announceNetwork();
        TestSupport.homeWifi("Home", 2437, WPA2);
        TestSupport.announceNetwork();
        showing(host, AddDeviceWifiFragment.class);
        // After the switch the wizard reaches the Wi-Fi form, and after six seconds of main-looper
        // time the last dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backFromTheQrPageThenNextGoesOn() throws Exception {
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        showing(host, AddDeviceStep1Fragment.class).getView().findViewById(R.id.btnAddStep1).performClick();
        // FrameLayoutReturn goes back to the intro; pressing next again must reach the QR page a
        // second time.
        showing(host, MatchDeviceQrFragment.class).getView().findViewById(R.id.FrameLayoutReturn).performClick();
        showing(host, AddDeviceStep1Fragment.class).getView().findViewById(R.id.btnAddStep1).performClick();
        showing(host, MatchDeviceQrFragment.class);
    }

    @Test
    public void afterACancelledWaitNextSetsThePurifierUp() throws Exception {
        fresh.setupMode = false;
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        send(toWifiForm(host, 1000000001), "wifi-secret");
        // Cancelling the wait returns to the Wi-Fi form; with setup mode now on, a second send
        // completes, and the purifier holds the password that was typed.
        showing(host, SetupWaitingFragment.class).getView().findViewById(R.id.cancel).performClick();
        fresh.setupMode = true;
        send(showing(host, AddDeviceWifiFragment.class), "wifi-secret");
        showing(host, DeviceChangeNameFragment.class);
        assertEquals("wifi-secret", fresh.password);
    }

    @Test
    public void anUnauthorisedPurifierIsSetUpAgainAndAuthorised() throws Exception {
        // A purifier that is already set up, holding old-password, which the app does not know.
        Purifier locked = new Purifier(1000000001, "0A00000000F3", "Den", "old-password");
        lan.stop();
        lan = new PurifierStandIn(0, Arrays.asList(locked));
        TestSupport.lanAt(lan.port());
        // A LAN scan finds it; the app is given a wrong password encoded with CryptoUtil and then
        // connected, so the device is connected but unauthorised.
        DeviceManager.getInstance().localScanner.startScan();
        TestSupport.waitFor(() -> DeviceManager.findDevice(locked.mac) != null);
        AirDeviceImpl device = (AirDeviceImpl) DeviceManager.findDevice(locked.mac);
        device.setPassword(CryptoUtil.encode("guess".getBytes()));
        device.onConnected();
        TestSupport.waitFor(() -> device.isConnected());
        DeviceManager.setCurrentDevice(device);

        // These two extras open the wizard on its unauthorised path, starting at the
        // change-password prompt rather than the intro.
        ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class,
                new Intent().putExtra("AddDeviceUnAuth", true).putExtra("setPasswd", true)).setup().get();
        showing(host, ChangePwdPromoteFragment.class).getView().findViewById(R.id.btn2Setup).performClick();
        // Puts the purifier into setup mode before the instruction step's next is pressed.
        locked.setupMode = true;
        showing(host, AddDeviceStep22Fragment.class).getView().findViewById(R.id.btnAddStep2).performClick();
        send(showing(host, AddDeviceWifiFragment.class), "wifi-secret");
        showing(host, DeviceChangeNameFragment.class);
        TestSupport.waitFor(() -> device.isAuthorized());
        // Setting it up again replaces old-password with the typed password, and the device
        // becomes authorised.
        assertEquals("wifi-secret", locked.password);
    }
}

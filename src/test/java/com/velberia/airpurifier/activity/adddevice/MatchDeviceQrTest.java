/*
 * Feeds synthetic camera frames to the QR step of the add-device wizard and checks which scanned
 * links it accepts. frame renders a QR code into an NV21 buffer sized like the camera preview.
 * show reaches the camera through reflection on the scanner's camera manager and hands the frame
 * to the Robolectric camera shadow's preview callback. The single test checks that links with an
 * unknown, non-numeric or missing product id are refused with a toast, that scans right after a
 * refusal are ignored until time passes, and that a known id moves the wizard on.
 */
package com.velberia.airpurifier.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.galbemex.mmm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.activity.ActivityAddDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchDeviceQrTest {
    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is 300 by 300 pixels and is drawn centred in the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full-size luminance plane followed by interleaved chroma at quarter size, so
        // the buffer is width*height*3/2 bytes; for example 640 by 480 gives 460800, and the fill
        // of 128 leaves the chroma neutral while only luminance is written below.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // cx and cy shift the frame point into code coordinates, e.g. width 640 gives an
                // offset of 170, so x 170 is code column 0; points outside the code become white
                // (255) and dark modules black (0).
                int cx = x - (width - 300) / 2;
                int cy = y - (height - 300) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private static void show(MatchDeviceQrFragment qr, String text) throws Exception {
        // The Camera sits in a private field named camera on the camera manager, so reflection is
        // used to reach it and read its preview size.
        Field field = qr.scanner.cameraManager.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(qr.scanner.cameraManager);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    }

    @Test
    public void aPurifierCodeIsAcceptedAndOthersAreRefusedUntilTheScannerRestarts() throws Exception {
        TestSupport.reset();
        final ActivityAddDevice host = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        host.findViewById(R.id.btnAddStep1).performClick();
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MatchDeviceQrFragment);
        final MatchDeviceQrFragment qr = (MatchDeviceQrFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);

        // A link whose company_devid the app does not know is refused with a toast.
        show(qr, "https://example.com/p?company_devid=1000000005");
        TestSupport.waitFor(() -> "This app does not support this purifier".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // A link without company_devid, sent right after the refusal, gets no toast at all; the
        // sleep and the empty wait let the decode and any main-thread posts finish before
        // checking.
        show(qr, "https://example.com/p?x=1");
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // After 1.6 s of main-looper time scanning resumes, and the same link without an id is now
        // refused with the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        show(qr, "https://example.com/p?x=1");
        TestSupport.waitFor(() -> "This app does not support this purifier".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ShadowToast.reset();
        // A non-numeric company_devid is refused the same way.
        show(qr, "https://example.com/p?company_devid=abc");
        TestSupport.waitFor(() -> "This app does not support this purifier".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // 1000000001 is a known id: the wizard moves to the instruction step and the activity
        // keeps the id in deviceType.
        show(qr, "https://example.com/p?company_devid=1000000001");
        TestSupport.waitFor(() -> {
            Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.container);
            return f instanceof AddDeviceStep22Fragment;
        });
        assertEquals(1000000001, host.deviceType);
    }
}

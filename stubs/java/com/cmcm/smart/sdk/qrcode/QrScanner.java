/*
 * Stand-in for the QR scanner SDK (com.cmcm.smart.sdk.qrcode), which no registry serves: only the
 * members the app calls. It shows the camera preview, decodes each preview frame with ZXing
 * (com.google.zxing:core) on a worker thread, and hands the first code found to resultListener on
 * the main thread; then it decodes nothing more until scanning is enabled again.
 */
package com.cmcm.smart.sdk.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scan.decode.core.result.ScanResult;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QrScanner {
    public final Activity activity;
    public final CameraManager cameraManager = new CameraManager(this);
    public final FrameConfig frameConfig = new FrameConfig();
    public int topOffset;
    public ScanResultListener resultListener;
    private final SurfaceView preview;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private volatile boolean scanEnabled = true;
    private volatile boolean decoding;

    public QrScanner(Activity activity, SurfaceView preview, ViewfinderView viewfinder) {
        this.activity = activity;
        this.preview = preview;
        viewfinder.frame = frameConfig;
    }

    public void start() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SurfaceHolder holder = preview.getHolder();
        cameraManager.startPreview(holder);
    }

    public void stop() {
        cameraManager.stopPreview();
    }

    public void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
    }

    /** Decodes one NV21 preview frame, unless a frame is being decoded or scanning is off. */
    void decode(final byte[] frame, final int width, final int height) {
        if (!scanEnabled || decoding) {
            return;
        }
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = read(frame, width, height);
                    if (result != null && scanEnabled) {
                        scanEnabled = false;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultListener != null) {
                                    resultListener.onScanResult(new ScanResult(result.getText()));
                                }
                            }
                        });
                    }
                } finally {
                    decoding = false;
                }
            }
        });
    }

    private static Result read(byte[] frame, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))), hints);
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        }
    }
}

/*
 * Stand-in for the QR scanner SDK (com.cmcm.smart.sdk.qrcode): the camera behind the scanner. It
 * shows the preview on the scanner's surface and hands each preview frame to the scanner.
 */
package com.cmcm.smart.sdk.qrcode;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private final QrScanner scanner;
    private Camera camera;

    CameraManager(QrScanner scanner) {
        this.scanner = scanner;
    }

    void startPreview(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] frame, Camera c) {
                    Camera.Size size = c.getParameters().getPreviewSize();
                    scanner.decode(frame, size.width, size.height);
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            System.err.println("QR camera: " + e);
        }
    }

    void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void close() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}

/*
 * Stand-in for the QR scanner SDK (com.cmcm.smart.sdk.qrcode): where the scan frame stands on the
 * screen, centred across, topPadding from the top.
 */
package com.cmcm.smart.sdk.qrcode;

import android.graphics.Rect;

public final class FrameConfig {
    int width;
    int height;
    int topPadding;

    public void setFrame(int width, int height, int topPadding) {
        this.width = width;
        this.height = height;
        this.topPadding = topPadding;
    }

    Rect rect(int screenWidth) {
        int left = (screenWidth - width) / 2;
        return new Rect(left, topPadding, left + width, topPadding + height);
    }
}

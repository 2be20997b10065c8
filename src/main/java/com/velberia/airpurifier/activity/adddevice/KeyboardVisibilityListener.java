/*
 * Listener on a size-watching layout. When told the keyboard changed, it hides or shows the two
 * images and zeroes or restores the Wi-Fi form's top margin through one shared params object.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;
import android.widget.RelativeLayout;

import com.velberia.airpurifier.view.MonitorSizeLayout;

/**
 * While the keyboard is up, the Wi-Fi form moves to the top and the pictures above it hide.
 */
final class KeyboardVisibilityListener implements MonitorSizeLayout.KeyBoardListener {
    final AddDeviceWifiFragment fragment;
    final RelativeLayout.LayoutParams params;
    final View wifiLayout;
    final View titleImage;
    final View stepImage;
    /**
     * The margin as built, captured once in the constructor, so restoring never reuses an already
     * zeroed value.
     */
    private final int topMargin;

    KeyboardVisibilityListener(AddDeviceWifiFragment fragment, RelativeLayout.LayoutParams params,
            View wifiLayout, View titleImage, View stepImage) {
        this.fragment = fragment;
        this.params = params;
        this.wifiLayout = wifiLayout;
        this.titleImage = titleImage;
        this.stepImage = stepImage;
        this.topMargin = params.topMargin;
    }

    @Override
    public void onKeyBoardStateChange(boolean shown) {
        titleImage.setVisibility(shown ? View.GONE : View.VISIBLE);
        stepImage.setVisibility(shown ? View.GONE : View.VISIBLE);
        params.topMargin = shown ? 0 : topMargin;
        // The params are set again so the view lays itself out anew; changing the field alone
        // would not re-measure it.
        wifiLayout.setLayoutParams(params);
    }
}

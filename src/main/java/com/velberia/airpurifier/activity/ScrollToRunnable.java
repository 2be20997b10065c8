package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls a device screen to the card its "scroll_to" extra names: 1 the mode card, 2 the filter
 * card.
 */
final class ScrollToRunnable implements Runnable {
    static final int SPEED_CARD = 1;
    static final int FILTER_CARD = 2;
    private final ScrollView container;
    private final View target;

    ScrollToRunnable(ActivityDeviceDetail_3M activity, int target) {
        this.container = activity.scrollContainer;
        this.target = target == SPEED_CARD ? activity.speedModeLayout : activity.filterLayout;
    }

    @Override
    public void run() {
        container.smoothScrollTo(0, target.getTop());
    }
}

/*
 * Runnable that picks one of two cards when it is built and, when run, smooth-scrolls the
 * container so that card's top edge becomes the scroll position.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls a device screen to the card its "scroll_to" extra names: 1 the mode card, 2 the filter
 * card.
 */
class ScrollToRunnable implements Runnable {
    static final int SPEED_CARD = 1;
    static final int FILTER_CARD = 2;
    private final ScrollView container;
    private final View target;

    ScrollToRunnable(ScrollView container, View speedCard, View filterCard, int target) {
        this.container = container;
        // Any target other than 1, including 0 or any other number, picks the filter card.
        this.target = target == SPEED_CARD ? speedCard : filterCard;
    }

    ScrollToRunnable(ActivityDeviceDetail_3M activity, int target) {
        this(activity.scrollContainer, activity.speedModeLayout, activity.filterLayout, target);
    }

    ScrollToRunnable(ActivityDeviceDetail_Healthlead activity, int target) {
        this(activity.scrollContainer, activity.speedModeLayout, activity.filterLayout, target);
    }

    @Override
    public void run() {
        // getTop is measured from the card's parent and is 0 before layout, so this must run after
        // the views are laid out to reach the card.
        container.smoothScrollTo(0, target.getTop());
    }
}

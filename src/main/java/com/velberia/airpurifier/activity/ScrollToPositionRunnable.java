/*
 * Adds only a constructor that takes the Mfresh scroll view and its mode and filter cards for
 * ScrollToRunnable.
 */
package com.velberia.airpurifier.activity;

/** Scrolls the Mfresh screen to the card its "scroll_to" extra names. */
final class ScrollToPositionRunnable extends ScrollToRunnable {
    ScrollToPositionRunnable(ActivityDeviceDetail_Mfresh activity, int target) {
        super(activity.scrollView, activity.speedModeLayout, activity.filterLayout, target);
    }
}

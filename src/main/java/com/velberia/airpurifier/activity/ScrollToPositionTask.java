/*
 * Adds only a constructor that takes the TCL scroll container and its mode and filter cards for
 * ScrollToRunnable.
 */
package com.velberia.airpurifier.activity;

/** Scrolls the TCL screen to the card its "scroll_to" extra names. */
final class ScrollToPositionTask extends ScrollToRunnable {
    ScrollToPositionTask(ActivityDeviceDetail_TCL activity, int target) {
        super(activity.scrollContainer, activity.speedModeLayout, activity.filterLayout, target);
    }
}

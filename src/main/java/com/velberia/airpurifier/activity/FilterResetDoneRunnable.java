/*
 * Hands the Mfresh screen's prompt layout, progress bar and state text to ResetFilterDoneRunnable;
 * they are read once, at construction.
 */
package com.velberia.airpurifier.activity;

/** The Mfresh filter reset was sent. */
final class FilterResetDoneRunnable extends ResetFilterDoneRunnable {
    FilterResetDoneRunnable(ActivityDeviceDetail_Mfresh activity) {
        super(activity.promptLayout, activity.progressBar, activity.stateText);
    }
}

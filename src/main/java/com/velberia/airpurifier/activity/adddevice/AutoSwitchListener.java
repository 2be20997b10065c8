/*
 * Paired callbacks for the timer list showing and hiding.
 */
package com.velberia.airpurifier.activity.adddevice;

/** Told when the timer list shows and hides. */
public interface AutoSwitchListener {
    void onShow();

    void onHide();
}

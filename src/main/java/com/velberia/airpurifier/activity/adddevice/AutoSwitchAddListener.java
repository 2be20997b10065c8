/*
 * A single-method callback; the form can rebuild its fields on each refresh.
 */
package com.velberia.airpurifier.activity.adddevice;

/** Told each time the timer form shows. */
public interface AutoSwitchAddListener {
    void refresh();
}

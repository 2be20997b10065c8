/*
 * Called with no arguments when its button is tapped.
 */
package com.velberia.airpurifier.view;

/**
 * What a ConfirmDialog button does; the dialog closes after it.
 */
public interface DialogButtonListener {
    void onClick();
}

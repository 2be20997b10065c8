/*
 * Callback that ConfirmDialog calls when its confirm button is clicked.
 */
package com.velberia.airpurifier.view.dialog;

public interface OnConfirmListener {
    void onConfirm();
}

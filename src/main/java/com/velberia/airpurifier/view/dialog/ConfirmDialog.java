/*
 * Builds an alert dialog once, in the constructor, with cancel and confirm buttons. The caller
 * shows the public dialog and sets the public listener.
 */
package com.velberia.airpurifier.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.galbemex.mmm.R;

/** Asks whether to reset the filter now; confirming tells the listener. */
public class ConfirmDialog {
    public final Dialog dialog;
    /**
     * Read when confirm is pressed, not when the dialog is built, so it may be set after
     * construction. If it is null, confirm only closes the dialog.
     */
    public OnConfirmListener listener;

    public ConfirmDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_filter)
                .setMessage(R.string.reset_filter_content)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }
}

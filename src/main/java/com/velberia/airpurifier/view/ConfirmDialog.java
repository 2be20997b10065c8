/*
 * Builds an AlertDialog from a ButtonMap, walking its entries in iteration order and casting each
 * key to a String label and each value to a DialogButtonListener; only the first three entries are
 * used.
 */
package com.velberia.airpurifier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cm.collections.ButtonMap;

import java.util.Iterator;
import java.util.Map;

/**
 * A message with up to three buttons, given as label to DialogButtonListener in the order they
 * stand from left to right.
 */
public class ConfirmDialog {
    public final AlertDialog dialog;

    public ConfirmDialog(Context context, String title, String message, ButtonMap buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        Iterator entries = buttons.entrySet().iterator();
        for (int i = 0; entries.hasNext() && i < 3; i++) {
            Map.Entry entry = (Map.Entry) entries.next();
            DialogInterface.OnClickListener click = clickOf((DialogButtonListener) entry.getValue());
            String label = (String) entry.getKey();
            // The first entry becomes the negative button, the second the positive, the third the
            // neutral; a fourth or later is ignored.
            if (i == 0) {
                builder.setNegativeButton(label, click);
            } else if (i == 1) {
                builder.setPositiveButton(label, click);
            } else {
                builder.setNeutralButton(label, click);
            }
        }
        dialog = builder.create();
    }

    private static DialogInterface.OnClickListener clickOf(final DialogButtonListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // A null listener makes a button that only closes the dialog.
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }
}

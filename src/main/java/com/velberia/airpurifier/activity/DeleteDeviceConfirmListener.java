/*
 * A ConfirmDeleteListener whose constructor takes only the Healthlead screen; the delete works as
 * in its parent.
 */
package com.velberia.airpurifier.activity;

/** The Healthlead delete dialog's confirm. */
final class DeleteDeviceConfirmListener extends ConfirmDeleteListener {
    DeleteDeviceConfirmListener(ActivityDeviceDetail_Healthlead activity) {
        super(activity);
    }
}

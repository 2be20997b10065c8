/*
 * A CancelDeleteListener whose constructor takes only the Healthlead screen; it adds no behaviour.
 */
package com.velberia.airpurifier.activity;

/** The Healthlead delete dialog's cancel. */
final class DeleteDeviceCancelListener extends CancelDeleteListener {
    DeleteDeviceCancelListener(ActivityDeviceDetail_Healthlead activity) {
        super(activity);
    }
}

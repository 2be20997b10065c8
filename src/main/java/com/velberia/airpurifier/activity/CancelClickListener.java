/*
 * A CancelDeleteListener typed to the Healthlead screen, with no added behaviour.
 */
package com.velberia.airpurifier.activity;

/** The Healthlead filter reset dialog's cancel. */
final class CancelClickListener extends CancelDeleteListener {
    CancelClickListener(ActivityDeviceDetail_Healthlead activity) {
        super(activity);
    }
}

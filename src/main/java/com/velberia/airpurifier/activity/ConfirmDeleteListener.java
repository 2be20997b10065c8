/*
 * Builds a delete request from the signed-in user id, the token and the current device's MAC, and
 * hands it to AirPurifierService.sendRequest without waiting. The device comes from DeviceManager,
 * set when a list row is tapped, not from the activity held here.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.net.api.request.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.DialogButtonListener;

/**
 * A device screen's delete confirm: asks the cloud to remove the device the screen shows (the
 * current one); 10008 brings the answer.
 */
class ConfirmDeleteListener implements DialogButtonListener {
    final Activity activity;

    ConfirmDeleteListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        AirPurifierService.sendRequest(new DeleteDeviceRequest(AccountInfo.getUserId(),
                DeviceManager.getCurrentDevice().getMac(), AccountInfo.getToken()));
    }
}

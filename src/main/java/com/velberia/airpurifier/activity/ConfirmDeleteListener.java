package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.net.api.request.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.DialogButtonListener;

/** The delete dialog's confirm: asks the cloud to remove the device; 10008 brings the answer. */
final class ConfirmDeleteListener implements DialogButtonListener {
    final ActivityDeviceDetail_3M activity;

    ConfirmDeleteListener(ActivityDeviceDetail_3M activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        AirPurifierService.sendRequest(new DeleteDeviceRequest(AccountInfo.getUserId(),
                activity.device.getMac(), AccountInfo.getToken()));
    }
}

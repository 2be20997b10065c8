package com.galbemex.device;

/**
 * Told whether the device accepted the password it was sent.
 */
public interface VerifyCallback {
    void onVerifySuccess();

    void onVerifyFailed();
}

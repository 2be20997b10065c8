/*
 * Holds the one CloudDeviceModel, built when this class is first used.
 */
package com.galbemex.device;

final class CloudDeviceModelHolder {
    static final CloudDeviceModel INSTANCE = new CloudDeviceModel();
}

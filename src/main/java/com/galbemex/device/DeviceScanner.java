package com.galbemex.device;

/**
 * A source of devices: the LAN, the cloud or the TCL SDK. ScanCallback learns which one finished.
 */
public interface DeviceScanner {
}

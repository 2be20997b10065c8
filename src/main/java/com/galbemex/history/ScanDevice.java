/*
 * Mutable record passed from scanners to device setup, filled through the long constructor or
 * field by field.
 */
package com.galbemex.history;

import com.galbemex.device.FilterType;

/**
 * One device as a scan found it: on the LAN (address "host:port", handshake key, status bytes) or
 * in the cloud's device list.
 */
public final class ScanDevice {
    public String address;
    public String deviceId;
    public String typeInfo;
    public String name;
    public String mac;
    public String version;
    public String password;
    public byte[] key;
    public byte[] data;
    public DeviceHistory history;
    public long serverTime;
    public long reportTime;
    public long lastOnTime;
    /** total_filter_mg from the cloud */
    public int mode;
    public boolean hasPassword;
    public int productId;
    public FilterType filterType;
    /** filter_washed_time from the cloud */
    public int level;

    /**
     * Leaves every field at its default for the caller to fill in.
     */
    public ScanDevice() {
    }

    public ScanDevice(String address, String deviceId, String typeInfo, String name, byte[] key,
            String password, byte[] data, DeviceHistory history, long serverTime, long reportTime,
            long lastOnTime, int totalFilterMg, boolean hasPassword, int productId) {
        this.address = address;
        this.deviceId = deviceId;
        // mac copies deviceId, so this constructor gives both the same id.
        this.mac = deviceId;
        this.typeInfo = typeInfo;
        this.name = name;
        this.key = key;
        this.password = password;
        this.data = data;
        this.history = history;
        this.serverTime = serverTime;
        this.reportTime = reportTime;
        this.lastOnTime = lastOnTime;
        // This constructor leaves version, filterType and level at their defaults (null, null and
        // 0).
        this.mode = totalFilterMg;
        this.hasPassword = hasPassword;
        this.productId = productId;
    }
}

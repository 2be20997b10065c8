/*
 * Mutable record of one device's identity and login data, read and written directly by
 * AirDeviceImpl through its package and public fields. The constructor keeps the caller's key
 * array itself, replacing the 16-byte default, so the key may have another length or be null; the
 * password always starts out null.
 */
package com.galbemex.device;

public final class WifiDeviceInfo {

    String address;
    String mac;
    /**
     * device name
     */
    public String name;
    public String password;
    /** the account that added the device */
    public String ownerId;
    byte[] key = new byte[16];

    public WifiDeviceInfo(String address, String mac, String name, byte[] key) {
        this.address = address;
        this.mac = mac;
        this.name = name;
        this.key = key;
        this.password = null;
    }

    @Override
    public final String toString() {
        StringBuffer s = new StringBuffer();
        s.append("WifiDevice:{\n");
        s.append("Mac:").append(mac).append(",\n");
        s.append("Address:").append(address).append(",\n");
        s.append("Name:").append(name).append(",\n");
        s.append("Password:").append(password).append("\n");
        s.append("}\n");
        return s.toString();
    }
}

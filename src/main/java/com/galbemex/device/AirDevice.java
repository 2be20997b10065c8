/*
 * Base class for a purifier. It tracks where the device was seen, which channel its commands use,
 * and the state of the LAN password check. Subclasses provide the transport and data through the
 * abstract methods. The connected and authorized flags follow a small cycle: init() clears them,
 * then setConnected or setUnauthorized records an answer.
 */
package com.galbemex.device;

import android.text.TextUtils;

import com.galbemex.history.DeviceHistory;

/**
 * A purifier as the app sees it: where it was found (LAN, cloud or both), which channel its
 * commands take, and whether the LAN password check has answered.
 */
public abstract class AirDevice {
    /** Connect type: commands go over the LAN link. */
    public static final int CONNECT_LOCAL = 1;
    /** Connect type: commands go through the cloud. */
    public static final int CONNECT_SERVER = 2;

    public boolean isOffline;
    /** SystemClock.elapsedRealtime() of the last status received. */
    public long lastUpdateTime;
    public VerifyCallback verifyCallback;
    public int flag;
    public String type;
    private int productId;
    private int connectType;
    private boolean localDevice;
    private boolean serverDevice;
    private int state;
    private boolean enabled;
    private long startTime;
    private long lastOnTime;
    /**
     * True once any password or control answer has arrived. authorized only has meaning while this
     * is true.
     */
    private boolean connected;
    private boolean authorized;

    public abstract String getAddress();

    public abstract String getType();

    public abstract String getMac();

    public abstract byte[] getKey();

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getPassword();

    public abstract boolean isRemote();

    public abstract boolean isLocal();

    public abstract String getDisplayValue(int slot);

    public abstract void onDataReceived(byte[] data, boolean updated);

    public abstract byte[] getRawData();

    public abstract DeviceHistory getHistory();

    public abstract void copyFrom(AirDevice device);

    public abstract int getFilterLife();

    public abstract int getFanLevel();

    public abstract int getWorkMode();

    public abstract void sendCommand(String key, DeviceCallback callback);

    public abstract void sendLocalMessage(String message);

    public abstract void requestStatus();

    public abstract void setNameAndSync(String name);

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract int getMode();

    public abstract void setPower(int mode);

    public abstract boolean isOffline();

    public abstract void setOffline(boolean offline);

    /**
     * Runs once the product's packet is chosen: a new device has no password answer yet.
     */
    public void init() {
        // Clears any earlier answer, so isConnected() is false until a new check replies.
        connected = false;
        authorized = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * CONNECT_LOCAL or CONNECT_SERVER. It also records that the device was seen on that side, so a
     * cloud device that takes a LAN link is both a server and a local device.
     */
    public void setConnectType(int connectType) {
        this.connectType = connectType;
        // A value other than the two constants changes connectType but sets neither side flag.
        // Nothing in this class sets localDevice or serverDevice back to false.
        if (connectType == CONNECT_LOCAL) {
            localDevice = true;
        } else if (connectType == CONNECT_SERVER) {
            serverDevice = true;
        }
    }

    public int getConnectType() {
        return connectType;
    }

    public boolean isLocalConnection() {
        return connectType == CONNECT_LOCAL;
    }

    public boolean isServerConnection() {
        return connectType == CONNECT_SERVER;
    }

    public boolean isLocalDevice() {
        return localDevice;
    }

    public boolean isServerDevice() {
        return serverDevice;
    }

    /** Seconds since the epoch when the current working period began; 0 in standby. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLastOnTime(long lastOnTime) {
        this.lastOnTime = lastOnTime;
    }

    public boolean hasPassword() {
        // Uses TextUtils.isEmpty, so a null or "" password both count as none.
        return !TextUtils.isEmpty(getPassword());
    }

    /**
     * The LAN password check answered: accepted (true) or refused (false).
     */
    public void setConnected(boolean accepted) {
        // Both calls mark the check as answered. For example, setConnected(false) gives
        // isConnected() true and isAuthorized() false.
        connected = true;
        authorized = accepted;
    }

    /** Whether a LAN password check has answered. */
    public boolean isConnected() {
        return connected;
    }

    /** Whether the last password check accepted the password. */
    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * The device refused control (true), e.g. the cloud said this account may not control it.
     */
    public void setUnauthorized(boolean unauthorized) {
        // Opposite sense to setConnected: setUnauthorized(true) gives authorized false, and
        // setUnauthorized(false) acts like setConnected(true).
        connected = true;
        authorized = !unauthorized;
    }

    /**
     * Keeps the device's name under its MAC, where the auto start finds it.
     */
    public void save() {
        // Skipped when the MAC is null or empty, or the name is null. An empty name is still
        // stored.
        if (!TextUtils.isEmpty(getMac()) && getName() != null) {
            AppPrefs.getInstance().putString(getMac(), getName());
        }
    }
}

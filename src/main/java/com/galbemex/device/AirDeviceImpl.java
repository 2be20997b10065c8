/*
 * Wraps one device as an AirDevice: its identity lives in a WifiDeviceInfo, and every status value
 * is decoded from and encoded to bytes by a protocol object picked from the product ID at
 * construction. Incoming data (onDataReceived, updateFromString, onStatus) refreshes
 * lastUpdateTime, updates history, then broadcasts a change message keyed by MAC. Setters store
 * the new value in the protocol first, then send a command over the local bridge if the connection
 * type is local, else over the server bridge. initHandlers must run before any send, connect or
 * disconnect call, because both bridges stay null until then.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceCallback;
import com.galbemex.device.DeviceStateListener;
import com.galbemex.history.DeviceHistory;
import com.galbemex.history.HistoryPoint;
import com.galbemex.history.factory.ConnectionFactory;
import com.galbemex.protocol.CommandPacket;
import com.galbemex.protocol.packeta.PacketA;
import com.galbemex.protocol.packetb.PacketB;
import com.galbemex.protocol.packetc.PacketC;
import com.galbemex.protocol.packetd.PacketD;
import com.galbemex.protocol.packete.PacketE;
import com.galbemex.settings.DeviceSettings;
import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.data.Analytics;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

import java.text.DecimalFormat;
import java.util.List;

public class AirDeviceImpl extends AirDevice {
    private static final String TAG = AirDeviceImpl.class.getSimpleName();
    /**
     * Always set by the constructor; getName, setName, setPassword and getPassword rely on that
     * and do not check for null.
     */
    public WifiDeviceInfo deviceInfo = null;
    public int level;
    public int mode;
    /**
     * Fixed in the constructor and never null afterwards, since an unknown product ID throws
     * before construction ends; every getter and setter here goes through it.
     */
    private CommandPacket productProtocol;
    public FilterType filterType;
    /**
     * Private copy of the product ID, read by getDisplayValue and by some of the analytics calls.
     */
    private int productId;
    /**
     * Package-visible so ScanResultCallback can attach an empty history; otherwise updateHistory
     * creates it lazily, and it stays null until then.
     */
    DeviceHistory history = null;
    private DeviceSettings settings = null;
    /**
     * Public and null until initHandlers; setStateListener is the only method here that checks it
     * before use.
     */
    public DeviceCommunicateBridge localConnection = null;
    private ServerCommunicateBridge serverConnection = null;

    /**
     * Offline test example: createTime 1000 and updateTime 800 differ by 200, which is over 150,
     * so the device starts offline; with 0 and 0, as the scanner passes, it starts online. Product
     * IDs 2000000001 and 2000000002 share one protocol, and any ID not listed throws a
     * RuntimeException before init runs.
     */
    public AirDeviceImpl(String name, String address, String mac, byte[] deviceKey,
                         String type, long createTime, long updateTime, int productId) {

        this.type = type;
        this.deviceInfo = new WifiDeviceInfo(address, mac, name, deviceKey);
        this.isOffline = (createTime - updateTime) > 150;
        setProductId(productId);
        this.productId = productId;
        switch (productId) {
            case 1000000001:
                productProtocol = new PacketA();
                break;
            case 1000000002:
                productProtocol = new PacketC();
                break;
            case 1000000003:
                productProtocol = new PacketB();
                break;
            case 2000000002:
            case 2000000001:
                productProtocol = new PacketD();
                break;
            case 2000001000:
                productProtocol = new PacketE();
                break;
            default:
                throw new RuntimeException("invalid product ID: " + productId);
        }
        // init and setEnabled come from the base class and run only after the protocol has been
        // chosen.
        init();
        setEnabled(true);
    }

    public final int getStatusCode() {
        return productProtocol.modeOf(this);
    }

    @Override
    public final String toString() {
        StringBuffer s = new StringBuffer();
        s.append("######Device Info#######\n");
        s.append("flag:").append(flag).append("\n");
        s.append("isOffline:").append(isOffline).append("\n");
        if (deviceInfo != null) {
            s.append(deviceInfo.toString());
        }
        if (productProtocol != null) {
            s.append(productProtocol.toString());
        }
        s.append("########################\n");
        return s.toString();
    }

    /**
     * Creates fresh settings and both bridges; calling it again replaces the bridges, so
     * connections and callbacks held by the old ones are no longer reachable from this device.
     */
    public final void initHandlers() {
        settings = new DeviceSettings();
        localConnection = new DeviceCommunicateBridge(this);
        serverConnection = new ServerCommunicateBridge(this);
    }

    @Override
    public final String getAddress() {
        // The stored address is cut at its first NUL character, so "ab\0cd" yields "ab"; without a
        // NUL the whole string comes back, and a missing info or address gives null.
        if (deviceInfo != null && deviceInfo.address != null) {
            String address = new String(deviceInfo.address);
            int pos = address.indexOf(0);
            if (pos == -1) {
                return address;
            } else {
                return address.substring(0, pos);
            }
        } else {
            return null;
        }
    }

    @Override
    public final String getType() {
        return type;
    }

    @Override
    public final String getMac() {
        // String.valueOf turns a null mac into the text "null", so while info is present this
        // never returns null.
        return deviceInfo != null ? String.valueOf(deviceInfo.mac) : null;
    }

    @Override
    public final byte[] getKey() {
        return deviceInfo != null ? deviceInfo.key : null;
    }

    @Override
    public final String getName() {
        return deviceInfo.name;
    }

    @Override
    public final void setName(String name) {
        deviceInfo.name = name;
    }

    public final void setPassword(String password) {
        deviceInfo.password = password;
    }

    @Override
    public final String getPassword() {
        return deviceInfo.password;
    }

    @Override
    public final boolean isRemote() {
        return this.isServerConnection();
    }

    @Override
    public final boolean isLocal() {
        return this.isLocalConnection();
    }

    /**
     * Each unit code picks one reading; a code outside 1 to 6 yields an empty string.
     */
    @Override
    public final String getDisplayValue(int unit) {
        StringBuffer sb = new StringBuffer();
        switch (unit) {
            case 1:
                // Product 2000001000 reads property 0x10008 as a Short with no range check, while
                // other products read a Byte and show "--" outside -99 to 99.
                if (productId == 2000001000) {
                    sb.append(((Short) getProperty(0x10008)).shortValue());
                } else {
                    byte temperature = (Byte) getProperty(0x10008);
                    if (temperature <= 99 && temperature >= -99) {
                        sb.append(temperature);
                    } else {
                        sb.append("--");
                    }
                }
                break;
            // The getPm25Value reading is capped for display: 1234 shows "999", 57 shows "57", and
            // a negative value shows nothing at all rather than "--".
            case 3:
                int pm25 = this.getPm25Value();
                if (pm25 > 999) {
                    sb.append("999");
                } else if (pm25 >= 0) {
                    sb.append(pm25);
                }
                break;
            case 2:
                int humidity = this.getHumidity();
                if (humidity <= 100 && humidity >= 0)
                    sb.append(humidity);
                else
                    sb.append("--");
                break;
            // Unit 6 always shows 0 without reading any property.
            case 6:
                sb.append(0);
                break;
            // The stored integer is in hundredths: 123 becomes "1.23" and 5 becomes "0.05";
            // DecimalFormat uses the default locale, so the separator may be a comma.
            case 5:
                sb.append(new DecimalFormat("0.00").format((double) this.getFormaldehyde() / 100));
                break;
            // Run hours followed by a fixed suffix, with no range check.
            case 4:
                sb.append(this.getRunHours());
                sb.append("小时");
                break;
        }
        return sb.toString();
    }

    /**
     * Only the exact string "0" takes the offline path; any other value marks the device online
     * with a fresh timestamp, and a null type throws. Both paths broadcast a change.
     */
    public final void onStatus(String type) {
        if (type.equals("0")) {
            lastUpdateTime = 0;
            isOffline = true;
            // setPower(2) stores 2 in property 6 but sends nothing, since setPower only transmits
            // 0 and 1; getMode reports 2 here because isOffline is true, not because of the stored
            // value.
            setPower(2);
            setState(1);
            // The RuntimeException is only created so the log shows the call stack; it is never
            // thrown.
            Logger.debug(TAG, "notifyAvailable setPLCDeviceStatus, but the device is offline, call stack: ", new RuntimeException("get stack exception"));
        } else {
            lastUpdateTime = SystemClock.elapsedRealtime();
            isOffline = false;
        }
        notifyDeviceChanged();
    }

    @Override
    public final void onDataReceived(byte[] value, boolean updated) {
        // The new bytes go in first so updateHistory reads the fresh mode and PM value. The
        // timestamp is refreshed only when updated is false.
        productProtocol.setData(value);
        if (!updated) {
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        updateHistory();
        notifyDeviceChanged();
    }

    /**
     * Same flow as onDataReceived for hex text, except that the timestamp is always refreshed.
     */
    public final void updateFromString(String data) {
        productProtocol.setDataHex(data);
        lastUpdateTime = SystemClock.elapsedRealtime();
        updateHistory();
        notifyDeviceChanged();
    }

    /**
     * 更新history
     */
    private void updateHistory() {
        // Mode 0 resets the start time and empties the history; mode 2, offline, leaves both
        // untouched.
        if (this.getMode() == 0) {
            setStartTime(0L);
            if (this.history != null) {
                history.points.clear();
                history.lastUpdateTime = 0L;
                Logger.debug(TAG, "HistoryInfo clear: %s", getMac());
            }
        } else if (this.getMode() == 1) {
            // The start time is stamped in seconds once and kept until mode 0 resets it to 0.
            if (this.getStartTime() == 0) {
                setStartTime(System.currentTimeMillis() / 1000);
            }
            // Points are recorded only over the server connection and only for PM values from 0 to
            // 9999.
            if (isServerConnection()) {
                int pmValue = getPm25Value();
                if (pmValue >= 0 && pmValue < 10000) {
                    final long currentTime = System.currentTimeMillis();
                    // The first qualifying reading only creates an empty history and is not stored
                    // as a point. The null check is repeated under the device's lock before the
                    // history is created.
                    if (this.history == null) {
                        synchronized (this) {
                            if (this.history == null) {
                                this.history = new DeviceHistory();
                                Logger.debug(TAG, "新建HistoryInfo Device： %s; server: %s; name: %s", getMac(), isServerConnection(), deviceInfo.name);
                            }
                        }
                    } else {
                        List<HistoryPoint> points = this.history.points;
                        // With two or more points, if the last two are under 600000 ms apart, the
                        // last point moves to the new reading instead of a new one being added.
                        // Example: points at 0 and 300000, reading at 900000: gap 300000, so the
                        // last point becomes 900000; next reading at 1200000: gap now 900000, so a
                        // point is added. The last point keeps moving until its gap reaches ten
                        // minutes. With fewer than two points a reading is always added.
                        if (points.size() > 1 && points.get(points.size() - 1).timestamp - points.get(points.size() - 2).timestamp < 600000) {
                            HistoryPoint point = points.get(points.size() - 1);
                            point.value = pmValue;
                            point.timestamp = currentTime;
                            Logger.debug(TAG, "更新 刷新数据点 HistoryInfo Device： %s; name: %s; info: %s", getMac(), deviceInfo.name,
                                    this.history);
                        } else {
                            points.add(new HistoryPoint(pmValue, currentTime));
                            Logger.debug(TAG, "更新 添加数据点 HistoryInfo Device： %s;  name: %s; info: %s", getMac(), deviceInfo.name,
                                    this.history);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the protocol's own data field directly rather than a copy.
     */
    @Override
    public final byte[] getRawData() {
        return productProtocol.data;
    }

    @Override
    public final DeviceHistory getHistory() {
        return history;
    }

    /**
     * Copies address, key, type, offline flag and raw bytes from the other device; name, password,
     * MAC and history stay as they are. Nothing is broadcast and lastUpdateTime is not touched.
     */
    @Override
    public final void copyFrom(AirDevice device) {
        deviceInfo.address = device.getAddress();
        deviceInfo.key = device.getKey();
        type = device.getType();
        isOffline = device.isOffline();
        productProtocol.setData(device.getRawData());
    }

    /**
     * Logs the whole device text, then dispatches message code 3 from "DeviceImpl" with the MAC
     * under "did" through the application context.
     */
    private void notifyDeviceChanged() {
        Logger.info("AirDeviceImpl", "------------ before refreshDeviceStatus ----------------\n%s", this);

        Bundle data = new Bundle();
        data.putString("did", getMac());
        ServiceMessage msg = new ServiceMessage(3, "DeviceImpl", data);
        MessageDispatcher.dispatch(AppManager.getInstance().context, msg);
    }

    /**
     * These getters cast the protocol's boxed value to a fixed type, so a protocol holding another
     * type for that ID throws ClassCastException, and a null value throws NullPointerException on
     * unboxing.
     */
    public final int getRunHours() {
        return ((Short) productProtocol.getValue(65541)).shortValue();
    }

    @Override
    public final int getFilterLife() {
        return ((Byte) productProtocol.getValue(65542)).byteValue();
    }

    public static int getDefaultValue() {
        return 0;
    }

    public final int getPm25Value() {
        return ((Short) productProtocol.getValue(65537)).shortValue();
    }

    public final int getHumidity() {
        return ((Byte) getProperty(0x10009)).byteValue();
    }

    /**
     * Passes the ID straight to the protocol and returns whatever object it holds, without
     * casting.
     */
    public final Object getProperty(int id) {
        return productProtocol.getValue(id);
    }

    @Override
    public final int getFanLevel() {
        return ((Byte) productProtocol.getValue(7)).byteValue();
    }

    public final int getFormaldehyde() {
        return ((Short) productProtocol.getValue(65538)).shortValue();
    }

    /**
     * True only when property 9 equals 1; any other byte reads as false.
     */
    public final boolean isAutoMode() {
        return ((Byte) productProtocol.getValue(9)).byteValue() == 1;
    }

    /**
     * The local value changes first, even when the protocol returns no buffer and nothing is sent.
     * Analytics use action 21 for on and 20 for off on both paths; the server path writes the same
     * mapping with a negation.
     */
    public final void setAutoMode(boolean mode) {
        productProtocol.setValue(9, (byte) (mode ? 1 : 0));
        byte[] v = productProtocol.commandToBuffer(9, mode);
        if (v != null) {
            if (isLocalConnection()) {
                Analytics.report(1, mode ? 21 : 20, getMac(), getProductId());
                localConnection.sendData(v);
            } else if (isServerConnection()) {
                Analytics.report(0, !mode ? 20 : 21, getMac(), getProductId());
                serverConnection.sendBytes(v);
            }
        }
    }

    /**
     * Sends command 8, the filter reset. Local links get a binary buffer and the server gets hex.
     * Nothing is sent when neither connection is active.
     */
    public final void resetFilter() {
        byte[] v;
        String hex;
        // Unlike the other senders, this one changes no local property, and it reports action 50
        // on either path.
        if (isLocalConnection()) {
            v = productProtocol.commandToBuffer(8, null);
            Analytics.report(1, 50, getMac(), getProductId());
            localConnection.sendData(v);
        } else if (isServerConnection()) {
            hex = productProtocol.commandToHex(8, null);
            Analytics.report(0, 50, getMac(), getProductId());
            serverConnection.sendMessage(hex);
        }
    }

    /**
     * The level is narrowed to a byte, so 300 is stored and sent as 44. The server gets hex text
     * through sendMessage, while setAutoMode and setWorkMode send the binary buffer through
     * sendBytes. The analytics action comes from the protocol's fanLevelAction.
     */
    public final void setFanLevel(final int level) {
        productProtocol.setValue(7, (byte) level);
        Logger.debug(TAG, "localConnect udp 控制 isLocal ：" + isLocalConnection());
        if (isLocalConnection()) {
            byte[] v = productProtocol.commandToBuffer(7, (byte) level);
            localConnection.sendData(v);
            Analytics.report(1, productProtocol.fanLevelAction(level), getMac(), this.productId);
        } else if (isServerConnection()) {
            String hex = productProtocol.commandToHex(7, (byte) level);
            serverConnection.sendMessage(hex);
            Analytics.report(0, productProtocol.fanLevelAction(level), getMac(), this.productId);
        }
    }

    @Override
    public final int getWorkMode() {
        return ((Byte) productProtocol.getValue(11)).byteValue();
    }

    /**
     * Same pattern as setAutoMode on property 11: the local value changes first, a null buffer
     * means nothing is sent, and the analytics action comes from workModeAction.
     */
    public final void setWorkMode(int workMode) {

        productProtocol.setValue(11, (byte) workMode);
        byte[] b = productProtocol.commandToBuffer(11, (byte) workMode);
        if (b != null) {
            if (isLocalConnection()) {
                localConnection.sendData(b);
                Analytics.report(1, productProtocol.workModeAction(workMode), getMac(), productId);

            } else if (isServerConnection()) {
                serverConnection.sendBytes(b);
                Analytics.report(0, productProtocol.workModeAction(workMode), getMac(), productId);
            }
        }

    }

    /**
     * These static members do no work: every query returns false and every action returns at once.
     */
    public static boolean isCalibrating() {
        return false;
    }

    public static void calibrate() {
        return;
    }

    public static boolean isResetting() {
        return false;
    }

    public static void reset() {
        return;
    }

    public static boolean isUpgrading() {
        return false;
    }

    public static void upgrade() {
        return;
    }

    public static boolean isSyncing() {
        return false;
    }

    /**
     * Only a stored byte equal to 1 reports 1; any other value reports 0.
     */
    public final int getWaterShortage() {
        return (Byte) productProtocol.getValue(0x10016) == 1 ? 1 : 0;
    }

    /**
     * Maps property 20 to two values: 51 when it is 51, and 50 for anything else, including 0.
     */
    public final int getHumidifierState() {
        return (Byte) productProtocol.getValue(20) == 51 ? 51 : 50;
    }

    /**
     * The key bytes, taken in the platform default charset, are encoded and saved as the password
     * before anything is sent. On a local connection the callback becomes the bridge's state
     * listener, and the password goes out only if the bridge already holds a connection. The
     * connect type is then set to CONNECT_SERVER whatever it was before.
     */
    @Override
    public final void sendCommand(String key, DeviceCallback callback) {
        key = CryptoUtil.encode(key.getBytes());
        setPassword(key);
        if (isLocalConnection()) {
            localConnection.stateListener = callback;
            if (localConnection.connection != null) {
                localConnection.connection.sendPassword(key);
            }
        }
        setConnectType(CONNECT_SERVER);
    }

    /**
     * Messages here, and status requests below, are dropped silently unless the connection type is
     * local and the bridge holds a connection object.
     */
    @Override
    public final void sendLocalMessage(String v) {
        if (isLocalConnection()) {
            if (localConnection.connection != null) {
                localConnection.connection.sendMessage(v);
            }
        }
    }

    @Override
    public final void requestStatus() {
        if (isLocalConnection()) {
            if (localConnection.connection != null) {
                localConnection.connection.requestStatus();
            }
        }
    }

    /**
     * The rename always happens; it is saved in app preferences under the MAC only when getMac is
     * non-empty.
     */
    @Override
    public final void setNameAndSync(String value) {
        this.setName(value);
        if (!TextUtils.isEmpty(getMac())) {
            AppPrefs.getInstance().putString(getMac(), value);
        }
    }

    /**
     * On a local connection the first call builds a connection from the factory, and later calls
     * close the existing one and reconnect that same object to the device address. On the server
     * path the server bridge is added as a cloud model observer and registered with the app
     * dispatcher, then its connect callback, if set, is told of success. onDisconnected undoes
     * each step.
     */
    @Override
    public final void onConnected() {
        Logger.debug(getClass(), "------------------>connected");
        if (isLocalConnection()) {
            DeviceCommunicateBridge local = this.localConnection;
            if (local.connection == null) {
                local.connection = ConnectionFactory.create(local.handler, local.device);
            } else {
                local.connection.close();
            }
            local.connection.connect(local.device.getAddress(), "");
            Logger.debug(getClass(), "------------------>local");
        } else {
            ServerCommunicateBridge server = this.serverConnection;
            CloudDeviceModelHolder.INSTANCE.addObserver(server);
            AppManager.getInstance().dispatcher.register(server);
            if (server.connectCallback != null) {
                server.connectCallback.onConnectSuccess(server.device);
            }
            Logger.debug(getClass(), "------------------>server");
        }
    }

    /**
     * The branch follows the current connection type, so a type changed between connect and
     * disconnect runs the other branch's teardown. Nulling the local connection makes the next
     * onConnected build a new one from the factory.
     */
    @Override
    public final void onDisconnected() {
        if (isLocalConnection()) {
            DeviceCommunicateBridge local = this.localConnection;
            if (local.connection != null) {
                local.connection.close();
                local.connection = null;
            }
        } else {
            ServerCommunicateBridge server = this.serverConnection;
            CloudDeviceModelHolder.INSTANCE.deleteObserver(server);
            AppManager.getInstance().dispatcher.unregister(server);
        }
    }

    /**
     * Gives the same callback to both bridges; a bridge not yet created by initHandlers is
     * skipped, so a listener set before that call is lost.
     */
    public final void setStateListener(DeviceStateListener callback) {
        if (localConnection != null) {
            localConnection.connectCallback = callback;
        }
        if (serverConnection != null) {
            serverConnection.connectCallback = callback;
        }
    }

    /*
     * mode 1: 工作 mode 0：待机 mode 2: 离线
     */
    @Override
    public final int getMode() {
        return isOffline ? 2 : (((Byte) productProtocol.getValue(6)).byteValue() == 1 ? 1 : 0);
    }

    /**
     * The value is stored in property 6 before it is checked, so any mode is kept locally but only
     * 0 and 1 are sent; the analytics action equals that 0 or 1.
     */
    @Override
    public final void setPower(int mode) {
        productProtocol.setValue(6, (byte) mode);
        boolean on = false;
        if (mode == 1) {
            on = true;
        } else if (mode == 0) {
            on = false;
        } else {
            return;
        }
        int code = on ? 1 : 0;

        Logger.debug(TAG, "localConnect udp 控制 isLocal ：" + isLocalConnection());
        if (isLocalConnection()) {
            Logger.info("COMMONDEBUG", "set power state in local");
            byte[] v = productProtocol.commandToBuffer(6, on);
            localConnection.sendData(v);
            Analytics.report(1, code, getMac(), productId);
        } else if (isServerConnection()) {
            Logger.info("COMMONDEBUG", "set power state in server");
            String v = productProtocol.commandToHex(6, on);
            serverConnection.sendMessage(v);
            Analytics.report(0, code, getMac(), productId);
        }
    }

    @Override
    public final boolean isOffline() {
        return this.isOffline;
    }

    @Override
    public final void setOffline(boolean offline) {
        isOffline = offline;
    }

    /**
     * Two devices are equal when their MACs match, whatever their other state.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (!(other instanceof AirDeviceImpl)) {
                return false;
            } else {
                AirDeviceImpl device = (AirDeviceImpl) other;
                return getMac().equals(device.getMac());
            }
        }
    }

    /** By MAC, as equals is. */
    @Override
    public int hashCode() {
        return getMac().hashCode();
    }

    /**
     * Generic form of the setters: stores the value, then sends the binary buffer on the active
     * path. There is no analytics report, and a null buffer leaves only the local change.
     */
    public final void setProperty(int id, Object value) {
        productProtocol.setValue(id, value);
        byte[] b = productProtocol.commandToBuffer(id, value);
        if (b != null) {
            if (isLocalConnection()) {
                localConnection.sendData(b);
            } else if (isServerConnection()) {
                serverConnection.sendBytes(b);
            }
        }
    }

}

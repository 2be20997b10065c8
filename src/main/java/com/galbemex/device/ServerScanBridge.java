/*
 * Parses the cloud's device-list response into ScanDevice objects and passes each one, in its own
 * message, to a ScanMessageHandler through this object's Handler. One finish message follows,
 * carrying whether parsing succeeded. The bridge observes CloudDeviceModel from construction and
 * reacts only to bundles whose funcType is 3. Found and finish messages go through the same
 * Handler in send order, so onScanFinish arrives after every onDeviceFound from the same response.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cm.base.log.Logger;
import com.galbemex.device.DeviceScanner;
import com.galbemex.device.ScanCallback;
import com.galbemex.history.DeviceHistory;
import com.galbemex.history.ScanDevice;
import com.galbemex.utils.HexCodec;

public final class ServerScanBridge implements DeviceScanner, Observer {

    DeviceListener deviceListener = null;
    ScanCallback scanCallback = null;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the bridge must be created
     * on a thread that has one, and every callback runs on that thread.
     */
    private final Handler handler = new Handler(new ScanMessageHandler(this));

    public ServerScanBridge(DeviceListener listener) {
        deviceListener = listener;
        CloudDeviceModel.getInstance().addObserver(this);
    }

    @Override
    public final void update(Observable observable, Object data) {
        if (((Bundle) data).getInt("funcType") == 3) {
            boolean success = false;
            try {
                String response = ((Bundle) data).getString("response");

                if (response == null) {
                    Logger.e("ServerScanBridge", "GET_DEVICES return null response json!");
                    // Returning here still runs the finally block, so a finish message carrying
                    // false is sent.
                    return;
                }
                Log.d("ServerScanBridge", "result length: " + response.length());
                JSONObject jsonobject = new JSONObject(response);
                JSONArray jsonarray = jsonobject.getJSONArray("data");
                for (int i = 0; i < jsonarray.length(); i++) {
                    // A JSONException inside one item is logged and skips only that item, and the
                    // rest of the array is still parsed.
                    try {
                        JSONObject item = jsonarray.getJSONObject(i);
                        String s = item.getString("status");
                        // The status stays an empty array for unlisted pids, or for the hex
                        // products when the string is empty.
                        byte[] mstatus = new byte[0];
                        if (item.optInt("pid", 0) == 2000000001 || item.optInt("pid", 0) == 2000000002) {
                            mstatus = !TextUtils.isEmpty(s) ? Base64.decode(s) : mstatus;

                        } else if ((item.optInt("pid", 0) == 1000000001 || item.optInt("pid", 0) == 1000000003|| item.optInt("pid", 0) == 2000001000) && !TextUtils.isEmpty(s)) {
                            mstatus = HexCodec.decode(s);
                        }
                        JSONArray historyArray = item.optJSONArray("pm25_history");
                        String pwd = null;
                        if (item.has("password")) {
                            pwd = item.getString("password");
                        }
                        // An absent password and an empty one both become null, and the pwd !=
                        // null argument below records whether one exists.
                        if ("".equals(pwd)) {
                            pwd = null;
                        }

                        // For type "A", cfgversion "1", hwversion "2" and swversion "3" this gives
                        // "A12-3"; any missing key throws, and the item is dropped.
                        String typeInfo = String.format("%s%s%s-%s",
                                item.getString("type"), item.getString("cfgversion"),
                                item.getString("hwversion"), item.getString("swversion"));

                        // With server_time missing (-1) and report_time missing (0), the handler's
                        // lag is -1, so such a device counts as online.
                        long serverTime = item.optLong("server_time", -1);

                        long reportTime = item.optLong("report_time", 0);

                        // these products tell their online state explicitly; an offline one gets no report time
                        if ((item.optInt("pid", 0) == 2000000001 || item.optInt("pid", 0) == 2000000002 ||
                                item.optInt("pid", 0) == 2000001000)) {
                            String onlineFlag = item.getString("online_flag");
                            // Any online_flag value other than 1 zeroes reportTime, so the
                            // handler's lag becomes the full server time.
                            if (1 != Integer.parseInt(onlineFlag)) {
                                reportTime = 0;
                            }

                            Log.d("ServerScanBridge", "onlineFlag: " + onlineFlag);
                        }

                        ScanDevice scanDevice = new ScanDevice(null, item.getString("did"), typeInfo,
                                item.getString("name"), null, pwd, mstatus, new DeviceHistory(historyArray, serverTime), serverTime, reportTime, item.optLong("last_on_time", 0), item.optInt("total_filter_mg", 0), pwd != null, item.optInt("pid", 0));

                        scanDevice.filterType = FilterType.fromValue(item.optInt("filter_type"));
                        scanDevice.level = item.optInt("filter_washed_time", 0);
                        Message found = new Message();
                        found.what = 0;
                        found.obj = scanDevice;
                        handler.sendMessage(found);
                    } catch (JSONException itemException) {
                        Logger.i("ServerScanBridge", "%s parse device item error: %s",
                                getClass(), itemException);
                    }
                }

                success = true;
            } catch (JSONException jsonexception) {
                Logger.e("ServerScanBridge", "%s parse get device list data error: %s",
                        getClass(), jsonexception);
            } catch (RuntimeException | Error unexpected) {
                // any other failure is still reported with a true result before it propagates
                success = true;
                throw unexpected;
            } finally {
                // Runs on every path through the try, including the null-response return, a parse
                // failure and a rethrown error, so each funcType 3 update sends exactly one finish
                // message.
                Message finished = new Message();
                finished.what = 1;
                finished.obj = Boolean.valueOf(success);
                handler.sendMessage(finished);
            }
        }
    }

}

/*
 * Cloud-side link for one device. Outgoing text or bytes go to CloudDeviceModel as asynchronous
 * requests tagged with the account user id, token, device MAC and product id, and answers come
 * back through Observer.update. update parses the JSON response: ret 1 with error "0001-0003" sets
 * status "0", while ret 0 applies the reported status only when this is the current device.
 * onMessage does nothing.
 */
package com.galbemex.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.gopush.GoPushCallback;
import com.galbemex.device.DeviceStateListener;
import com.galbemex.history.packet.BinaryMessage;
import com.galbemex.network.request.RequestTask;
import com.galbemex.utils.HexCodec;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerCommunicateBridge implements MessageListener, Observer {
   private final Context context;
   DeviceStateListener connectCallback;
   AirDeviceImpl device;
   private final String tag;

   public ServerCommunicateBridge(AirDeviceImpl device) {
      this.tag = "ServerCommunicateBridge";
      this.context = AppManager.getInstance().context;
      this.connectCallback = null;
      this.device = device;
   }

   @Override
   public final void onMessage(ServiceMessage message) {}

   public final void sendMessage(String msg) {
      String userId = AccountInfo.getUserId();
      String token = AccountInfo.getToken();
      String did = this.device.getMac();
      String type = String.valueOf(this.device.getProductId());
      CloudDeviceModel.getInstance().sendRequestAsync(userId, token, did, type, msg);
   }

   public final void sendBytes(byte[] data) {
      // Builds the same request as sendMessage; only the payload differs, here the hex text of the
      // encoded BinaryMessage.
      String message = HexCodec.encode((new BinaryMessage(data)).encode());
      String userId = AccountInfo.getUserId();
      String token = AccountInfo.getToken();
      String did = this.device.getMac();
      String type = String.valueOf(this.device.getProductId());
      CloudDeviceModel.getInstance().sendRequestAsync(userId, token, did, type, message);
   }

   @Override
   public final void update(Observable observable, Object arg) {
      // The observed argument is cast to a Bundle that carries an int "funcType", with the JSON
      // text under "response".
      Bundle params = (Bundle)arg;
      // Only a command's answer, or its lack, and a push are handled. All others return.
      switch(params.getInt("funcType")) {
      case RequestTask.FUNC_ANSWERED:
      case RequestTask.FUNC_NO_ANSWER:
      case GoPushCallback.FUNC_PUSH:
         String response = params.getString("response");
         Logger.verbose("ServerCommunicateBridge", "response: " + response);
         // An empty or missing response is ignored.
         if(!TextUtils.isEmpty(response)) {
            try {
               JSONObject json = new JSONObject(response);
               int ret = json.getInt("ret");
               JSONObject jsonMsg;
               String status;
               // ret 1 is an error reply whose "msg" field holds a JSON string with an "error"
               // code. Only "0001-0003" changes anything, and it reports status "0" to the device.
               if(1 == ret) {
                  jsonMsg = new JSONObject(json.getString("msg"));
                  status = jsonMsg.getString("error");
                  if("0001-0003".equals(status)) {
                     this.device.onStatus("0");
                  }
               } else if(ret == 0) {
                  jsonMsg = new JSONObject(json.getString("data"));
                  status = jsonMsg.getString("status");
                  if(DeviceManager.getCurrentDevice().getMac().equalsIgnoreCase(this.device.getMac())) {
                	  this.device.updateFromString(status);
                  }
                  Log.i("ServerCommunicateBridge", "Device: " + this.device.getMac() + " receives status via server communicate: " + status);
               }
            } catch (JSONException ex) {
               ex.printStackTrace();
            }
            return;
         }
      default:
         return;
      }
   }
}

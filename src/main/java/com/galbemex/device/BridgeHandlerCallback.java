/*
 * Runs on the bridge's Handler and turns connection message codes into state changes and callbacks
 * on the one DeviceCommunicateBridge it was built with. Code 2 marks the handshake done, reports
 * success and verifies the password. Codes 3 and 11 report failure, and 4 and 5 go to the state
 * listener. Codes 6 and 7 record the verify result on the device, save it and notify both verify
 * callbacks. Code 8 hands received bytes to the device, code 9 sets its name, and code 12 sets
 * state 1 and announces it.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.galbemex.mmm.R;
import com.cm.base.log.Logger;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

final class BridgeHandlerCallback implements Handler.Callback {
   @Override
   public final boolean handleMessage(Message msg) {
      ServiceMessage message;
      Bundle params;
      switch(msg.what) {
      case 2:
         Logger.debug(bridge.getClass(), bridge.device.getMac() + " - onHandshake Success");
         // handshakeDone gates the sync in case 8, so data that arrives before the handshake is
         // not followed by a sync.
         bridge.handshakeDone = true;
         if(bridge.connectCallback != null) {
            bridge.connectCallback.onConnectSuccess(bridge.device);
         }

          // Password verification follows the connect-success callback and runs only while a
          // connection exists.
          String password = bridge.device.getPassword();
          Log.d("LocalCommunicateBridge","LocalCommunicateBridge, verify permission");
          if(bridge.connection != null) {
              bridge.connection.verifyPassword(password);
          }
          return true;
      case 3:
      case 11:
         if(bridge.connectCallback != null) {
            bridge.connectCallback.onConnectFailed(bridge.device);
         }

         return true;
      case 4:
         if(bridge.stateListener != null) {
            bridge.stateListener.onConnected();
            return true;
         }
         // Falling out of the switch still returns true, so codes 4 to 7 count as handled even
         // when no listener or callback is set.
         break;
      case 5:
         if(bridge.stateListener != null) {
            bridge.stateListener.onDisconnected();
            return true;
         }
         break;
      case 6:
         bridge.device.setConnected(true);
         bridge.device.save();
         if(bridge.deviceCallback != null) {
            bridge.deviceCallback.onVerifySuccess();
         }

         if(bridge.device.verifyCallback != null) {
            bridge.device.verifyCallback.onVerifySuccess();
            return true;
         }
         break;
      case 7:
         bridge.device.setConnected(false);
         bridge.device.save();
         if(bridge.deviceCallback != null) {
            bridge.deviceCallback.onVerifyFailed();
         }

         if(bridge.device.verifyCallback != null) {
            bridge.device.verifyCallback.onVerifyFailed();
            return true;
         }
         break;
      case 8:
         // The payload is cast to a byte array; a null payload is skipped but still reported as
         // handled.
         byte[] msgData = (byte[]) msg.obj;
         if(msgData != null) {
            bridge.device.onDataReceived(msgData, false);
            if(bridge.handshakeDone && bridge.connection != null) {
               bridge.connection.sync();
            }
         }
         return true;
      case 9:
         // Example: an empty name with MAC "AA:BB:CC:DD:EE:FF" strips to "AABBCCDDEEFF" and
         // becomes the dev_name_default string plus "_EEFF". A MAC shorter than 17 characters
         // keeps the colon-stripped MAC, and a null MAC gives "Unknown".
         if(TextUtils.isEmpty(msg.obj.toString())) {
            // Without a name, derive one from the last four hex digits of the MAC address
            AirDevice device = bridge.device;
            String mac = bridge.device.getMac();
            String name = "Unknown";
            if(mac != null) {
               name = mac.replace(":", "");
               if(mac.length() >= 17) {
                  String suffix = name.substring(name.length() - 4, name.length());
                  name = bridge.context.getString(R.string.dev_name_default) + "_" + suffix;
               }
            }
            device.setName(name);
        } else {
            bridge.device.setName(msg.obj.toString());
         }

            // Either way, a type 3 message carrying the device MAC under "did" is dispatched to
            // announce the change.
            params = new Bundle();
            params.putString("did", bridge.device.getMac());
            message = new ServiceMessage(3, bridge.getClass().getName(), params);
            MessageDispatcher.dispatch(AppManager.getInstance().context, message);
            return true;
      case 12:
         if(bridge.device != null){
        	 bridge.device.setState(1);
        	 Bundle deviceParams = new Bundle();
        	 deviceParams.putString("did", bridge.device.getMac());
        	 message = new ServiceMessage(3, bridge.getClass().getName(), deviceParams);
        	 MessageDispatcher.dispatch(AppManager.getInstance().context, message);
         }
      default:
         return false;
      }

      return true;
   }


    DeviceCommunicateBridge bridge;

   BridgeHandlerCallback(DeviceCommunicateBridge bridge) {
      this.bridge = bridge;
   }
}

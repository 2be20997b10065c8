/*
 * Per-device local link that creates its connection lazily and routes connection events back
 * through a Handler. That Handler's callback updates this object's fields. The first sendData call
 * creates the connection and connects to the device address. Later calls send over the existing
 * connection.
 */
package com.galbemex.device;

import android.content.Context;
import android.os.Handler;

import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceCallback;
import com.galbemex.device.DeviceStateListener;
import com.galbemex.device.VerifyCallback;
import com.galbemex.history.Connection;
import com.galbemex.history.factory.ConnectionFactory;

public final class DeviceCommunicateBridge {
   DeviceStateListener connectCallback;
   public VerifyCallback deviceCallback;
   public Connection connection;
   public AirDevice device;
   boolean handshakeDone;
   DeviceCallback stateListener;
   private final String tag;
   final Handler handler;
   Context context;


   public DeviceCommunicateBridge(AirDevice device) {
      this.tag = "LocalCommunicateBridge";
      this.connection = null;
      this.connectCallback = null;
      this.stateListener = null;
      this.deviceCallback = null;
      this.context = null;
      this.handshakeDone = false;
      // The Handler is bound to the constructing thread's Looper, so connection events are handled
      // on that thread.
      this.handler = new Handler(new BridgeHandlerCallback(this));
      this.device = device;
      this.context = AppManager.getInstance().context;
   }


   public final void sendData(byte[] data) {
      if(this.connection != null) {
         this.connection.send(data);
      } else {
         BridgeConnectCallback callback = new BridgeConnectCallback(this, data);
         // connectCallback is stored before connect starts, so it is already in place when the
         // handshake message reaches the handler and can send the held data.
         this.connection = ConnectionFactory.create(this.handler, device);
         this.connectCallback = callback;
         this.connection.connect(this.device.getAddress(), "");
      }
   }
}

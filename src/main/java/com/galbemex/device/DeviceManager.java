/*
 * Process-wide registry of known devices, fed by three scanners: a local network scanner, a cloud
 * scanner and a third local scanner. Found devices go through addDevice, which merges entries with
 * the same MAC so that a server entry wins over a local one. onDeviceFound and onScanFinish only
 * post messages to the Handler given at init. The device list, current device and scan-done flags
 * are static and shared, and list access is guarded by devicesLock. reScan clears the list and
 * restarts every scanner, and the finish message is posted only once all three have reported.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.cloud.task.CloudConnectTask;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceScanner;
import com.galbemex.device.ScanCallback;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.tcl.sdk.client.TclClient;
import com.tcl.sdk.client.TclScanTask;
import com.tcl.sdk.init.TclInit;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class DeviceManager implements DeviceListener, ScanCallback {
   private static DeviceManager instance = null;
   /**
    * Holds local and server entries together; getLocalDevices and getServerDevices split them
    * apart by kind.
    */
   private static List devices = new ArrayList();
   private static Object devicesLock = new Object();
   private static AirDevice currentDevice = null;
   private static Comparator deviceComparator = new DeviceComparator();
   /**
    * The three flags are cleared by reScan and set one per scanner in onScanFinish.
    */
   private static boolean localScanDone;
   private static boolean remoteScanDone;
   private static boolean tclScanDone;
   /**
    * Must be assigned before refreshStatus is called, which uses it without a null check.
    */
   public ScanTickListener statusListener;
   private Handler handler = null;
   public LocalScanner localScanner = null;
   public ServerScanBridge remoteScanner = null;
   private LocalDeviceScanner tclScanner = null;


   static {
      (new Timer(true)).schedule(new DeviceStatusTask(), 1000L, 5000L);
   }

   private DeviceManager(Handler handler) {
      this.handler = handler;
      this.localScanner = new LocalScanner(this);
      this.localScanner.scanListener = this;
      this.remoteScanner = new ServerScanBridge(this);
      this.remoteScanner.scanCallback = this;
      this.tclScanner = new LocalDeviceScanner(this);
      this.tclScanner.callback = this;
   }

   /**
    * Creates the singleton on the first call. Later calls only swap the Handler, so scan messages
    * go to the newest one.
    */
   public static synchronized DeviceManager init(Handler handler) {
      if(instance == null) {
         instance = new DeviceManager(handler);
      } else {
         instance.handler = handler;
      }

      return instance;
   }

   /**
    * When init was not called first, this builds a Handler on the calling thread, which therefore
    * needs a Looper.
    */
   public static synchronized DeviceManager getInstance() {
      if(instance == null) {
          synchronized(DeviceManager.class) {
              if (instance == null) {
                  instance = new DeviceManager(new Handler());
              }
          }
      }
      return instance;
   }

   /**
    * Replaces the contents under the lock; unlike addDevice, it does no merging by MAC.
    */
   public static void setDevices(List devices) {
      synchronized(devicesLock) {
         DeviceManager.devices.clear();
         DeviceManager.devices.addAll(devices);
      }
   }

   /**
    * Returns a new list with server devices first, then local ones, each group sorted by name.
    * Changing it does not change the shared list.
    */
   public static List getDevices() {
      return getAllDevices();
   }

   @Override
   public final void addDevice(AirDevice device) {
      synchronized(devicesLock) {
         // getDeviceListLocked returns the shared list itself, so this loop walks the live list
         // while holding devicesLock. The lock is reentrant, so removeDevice can take it again
         // below.
         Iterator iterator = getDeviceListLocked().iterator();

         while(iterator.hasNext()) {
             AirDevice existed = (AirDevice)iterator.next();
             String macAdd = existed.getMac();
             // On each pass, an entry with the current device's MAC becomes currentDevice, so the
             // current device points at the list's own object.
             if(currentDevice != null && macAdd != null && macAdd.equals(currentDevice.getMac())) {
              currentDevice = existed;
             }
             if (existed.getMac().compareTo(device.getMac()) != 0) {
                   continue;
             }

             // Same MAC and same kind: the existing entry stays, and the new device only takes its
             // connect type and is not added.
             if(existed.isLocalDevice() && device.isLocalDevice() || existed.isServerDevice() && device.isServerDevice()) {
                 Log.i("DeviceManager", "Already has the same device, don\'t handle it: " + existed.getMac());
                device.setConnectType(existed.getConnectType());
                return;
             }

             // A server device replaces a local one with the same MAC. Unless the existing product
             // id is 2000001000, the new device first takes state 1 and the local entry's data and
             // connect type.
             if(existed.isLocalDevice() && device.isServerDevice()) {
                 Log.i("DeviceManager", "Remove the local device as exists same server device" + device.getName() + " to " + existed.getName());
                 if(existed.getProductId() != 2000001000) {
                     device.setState(1);
                     device.copyFrom(existed);
                     device.setConnectType(existed.getConnectType());
                 }
                 removeDevice(existed);
               // Stopping right after the removal keeps the iterator from advancing over the
               // changed list; the server device is then added below.
               break;
            }

            // A local device with the same MAC as a server one is never added. Instead, the server
            // entry takes its data and connect type, again except for product id 2000001000.
            if(existed.isServerDevice() && device.isLocalDevice()) {
               Log.i("DeviceManager", "Don\'t add this local device as exists same server device: " + existed.getMac());
                if(existed.getProductId() != 2000001000) {
                     existed.setState(1);
                     existed.copyFrom(device);
                     existed.setConnectType(device.getConnectType());
                  }
                  return;
               }
         }

         // Reached when no entry shares the MAC, or after a local entry was replaced by this
         // server device.
         devices.add(device);
         Log.i("DeviceManager", "Add device type " + device.type + " name " + device.getName() + " mac " + device.getMac());
      }
   }

   public static void removeDevice(AirDevice existed) {
      synchronized(devicesLock) {
         devices.remove(existed);
      }
   }

   /**
    * Case-insensitive lookup by MAC. An empty or null MAC, or no match, returns null, and null
    * entries in the list are skipped.
    */
   public static AirDevice findDevice(String mac) {
      if(!TextUtils.isEmpty(mac)) {
         AirDevice device;
         synchronized(devicesLock) {
            Iterator iterator = devices.iterator();

            // The loop breaks with device set to the match, or sets device to null once the
            // iterator runs out.
            while(true) {
               if(iterator.hasNext()) {
                  device = (AirDevice)iterator.next();
                  if(device == null || !mac.equalsIgnoreCase(device.getMac())) {
                     continue;
                  }
                  break;
               }

               device = null;
               break;
            }
         }
         return device;
      } else {
         return null;
      }
   }

   /**
    * The lock guards only the read of the field. Callers receive the live list and must hold
    * devicesLock while using it.
    */
   private static List getDeviceListLocked() {
      synchronized(devicesLock) {
         return devices;
      }
   }

   public static boolean isServerDevice(AirDevice device) {
      return device.isServerDevice();
   }

   public static List getAllDevices() {
      List devices = new ArrayList();
      devices.addAll(getServerDevices());
      devices.addAll(getLocalDevices());
      return devices;
   }

   /**
    * Local devices that are also server devices, or are offline, are left out, so a device marked
    * as both appears only in the server list.
    */
   private static List getLocalDevices() {
      List localList = new ArrayList();
      synchronized(devicesLock) {
         if(devices != null && devices.size() > 0) {
            Iterator iterator = devices.iterator();
            while(true) {
               AirDevice device;
               if(iterator.hasNext()) {
                  device = (AirDevice)iterator.next();
                  if(!device.isLocalDevice() || device.isServerDevice() || device.isOffline()) {
                     continue;
                  }
                  localList.add(device);
                  continue;
               } else {
                  Collections.sort(localList, deviceComparator);
                  return localList;
               }
            }
         } else {
            Collections.sort(localList, deviceComparator);
            return localList;
         }
      }
   }

   /**
    * Unlike getLocalDevices, this includes offline server devices; the result is sorted by name.
    */
   public static List getServerDevices() {
      List serverList = new ArrayList();
      synchronized(devicesLock) {
         if(devices != null && devices.size() > 0) {

            Iterator iterator = devices.iterator();

            while(true) {
               AirDevice device;
               if(iterator.hasNext()) {
                  device = (AirDevice)iterator.next();
                  if(!device.isServerDevice()) {
                     continue;
                  }
                  serverList.add(device);
                  continue;
               }else{
                  Collections.sort(serverList, deviceComparator);
                  return serverList;
               }

            }
         } else {
            Collections.sort(serverList, deviceComparator);
            return serverList;
         }
      }
   }

   /**
    * Returns null until a device has been set.
    */
   public static synchronized AirDevice getCurrentDevice() {
      return currentDevice;
   }

   public static synchronized void setCurrentDevice(AirDevice device) {
      DeviceManager.currentDevice = device;
   }

   /**
    * The list is emptied and message 5 posted before any scanner starts, so results from this scan
    * land in an empty list.
    */
   public final synchronized void reScan() {
      Logger.info("DeviceManager", "reScan devices");
      localScanDone = false;
      remoteScanDone = false;
      tclScanDone = false;
      synchronized(devicesLock) {
         devices.clear();
      }
      this.handler.sendEmptyMessage(5);
      // The local scanner's old connection is closed and dropped before the fresh scan starts.
      LocalScanner scanner = this.localScanner;
      if(scanner.connection != null) {
         scanner.connection.close();
         scanner.connection = null;
      }
      scanner.startScan();
      ServerScanBridge serverScanner = this.remoteScanner;
      // The cloud scanner is registered as an observer of CloudDeviceModel before the
      // CloudConnectTask thread starts with the stored user id and token.
      CloudDeviceModel.getInstance().addObserver(serverScanner);
      String userId = AccountInfo.getUserId();
      String token = AccountInfo.getToken();
      new Thread(new CloudConnectTask(AppManager.getInstance().context, userId, token)).start();
      // The third scanner gets two background jobs. TclInit.init runs before the TclScanTask
      // thread starts, and that task's results return through ScanResultCallback.
      LocalDeviceScanner tclLocalScanner = this.tclScanner;
      new Thread(new TclScanRunnable(tclLocalScanner)).start();
      TclInit.init();
      ScanResultCallback callback = new ScanResultCallback(tclLocalScanner);
      TclClient client = TclClient.getInstance();
      new Thread(new TclScanTask(client, "0", callback)).start();
   }

   @Override
   public final void onDeviceFound(AirDevice device) {
      Message msg = new Message();
      msg.what = 1;
      msg.obj = device;
      this.handler.sendMessage(msg);
   }

   @Override
   public final synchronized void onScanFinish(DeviceScanner scanner, boolean remote) {
      Message msg = new Message();
      msg.what = 6;
      if(this.localScanner.equals(scanner)) {
         Logger.info("DeviceManager", "OnScanFinish for local");
         msg.arg1 = 7;
         localScanDone = true;
      } else if(this.remoteScanner.equals(scanner)) {
         Logger.info("DeviceManager", "OnScanFinish for remote");
         msg.arg1 = 8;
         msg.obj = Boolean.valueOf(remote);
         remoteScanDone = true;
      } else if(this.tclScanner.equals(scanner)) {
         Logger.info("DeviceManager", "OnScanFinish for tcl local");
         msg.arg1 = 8;
         msg.obj = Boolean.valueOf(remote);
         tclScanDone = true;
      }
      // Once all three flags are set, each later finish call sends the message and event 10031
      // again, until reScan clears the flags.
      if(remoteScanDone && localScanDone && tclScanDone) {
         this.handler.sendMessage(msg);
          Log.d("DeviceManager","scan finish by remote&&local&&tcllocalScanFlag");
          MessageDispatcher.dispatch(AppManager.getInstance().context, new ServiceMessage(10031, "", null));
      }

   }

   /**
    * Forwards one tick to statusListener, which must already be set.
    */
   public final void refreshStatus() {
	   this.statusListener.onTick();
   }
}

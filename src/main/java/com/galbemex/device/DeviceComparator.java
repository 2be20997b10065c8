/*
 * Orders devices by comparing their getName strings lexicographically; DeviceManager sorts its
 * local and server lists with it.
 */
package com.galbemex.device;

import com.galbemex.device.AirDevice;

import java.util.Comparator;

final class DeviceComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      return ((AirDevice)o1).getName().compareTo(((AirDevice)o2).getName());
   }
}

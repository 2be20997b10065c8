/*
 * Computes a 16-bit ones'-complement Internet-style checksum over the first length bytes of a
 * buffer in Java; checksum is the public entry point and delegates to computeChecksum.
 */
package com.b.checksum;

import android.util.Log;

public final class InetChecksum {
  static {
    try {
      // A failed library load is logged and swallowed, so the class still initialises.
      System.loadLibrary("network");
      Log.e("CalcSum", "Load libnetwork succeed");
    } catch (UnsatisfiedLinkError e) {
      Log.e("CalcSum", "Load libnetwork faild");
      e.printStackTrace();
    }
  }

  private static synchronized short computeChecksum(byte[] data, int length) {
    // Pack the bytes into little-endian 16-bit words
    short[] words = new short[data.length / 2];
    for (int i = 0; i < words.length; i++) {
      byte[] pair = new byte[2];
      for (int b = 0; b < 2; b++)
        pair[b] = data[i * 2 + b];
      short s = 0;
      for (int b = 1; b >= 0; b--)
        s = (short) ((short) (s << 8) | pair[b] & 0xFF);
      words[i] = s;
    }
    int wordIndex = 0;
    int remaining = length;
    int sum = 0;
    while (remaining > 1) {
      int word = words[wordIndex];
      if ((word & 0x8000) == 32768) {
        // This undoes the sign extension from short to int, so each word adds as 0..65535.
        word &= 0xFFFF;
      }
      wordIndex++;
      remaining -= 2;
      sum += word;
    }
    // Odd length: add the trailing byte on its own
    if (remaining == 1) {
      byte last = data[length - 1];
      int value;
      if ((last & 0x80) == 128) {
        // The trailing byte is added unsigned, as a low byte with a zero high byte.
        value = (short) ((short) last & 0xFF);
      } else {
        value = (short) last;
      }
      sum += value;
    }
    // Carries above bit 15 are added back: words 0xFFFF and 0x0001 sum to 0x10000, fold to 1, and
    // the result is 0xFFFE.
    int folded = (sum & 0xFFFF) + (sum >> 16);
    return (short) ~(folded + (folded >> 16));
  }
  
  public static short checksum(byte[] data, int length) {
    short s = 0;
    try {
      s = computeChecksum(data, length);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
      // An escaping UnsatisfiedLinkError leaves the result at 0.
      unsatisfiedLinkError.printStackTrace();
    } 
    return s;
  }
}

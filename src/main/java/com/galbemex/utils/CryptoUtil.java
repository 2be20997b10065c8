package com.galbemex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * How a device password travels and is stored: the hex of its MD5 digest.
 */
public final class CryptoUtil {
    public static String encode(byte[] password) {
        try {
            return HexCodec.encode(MessageDigest.getInstance("MD5").digest(password));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Hashes a byte array with MD5 and writes the 16-byte digest as 32 lower-case hex characters
 * through one static method; the class cannot be instantiated.
 */
package com.dratavia.KidReading.bookbook.pay.wxpay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the given bytes as 32 lower-case hex characters (order signs and nonce strings).
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; masking with 0xf drops the sign
                // extension, so byte 0xA5 yields "a" then "5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

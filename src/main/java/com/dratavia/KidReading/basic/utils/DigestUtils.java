/*
 * Computes lower-case hex SHA-1 digests of text and offers a null-safe emptiness check.
 */
package com.dratavia.kidreading.basic.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {

    private DigestUtils() {
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes of text. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte into 0–255, so -1 prints as ff. %02x
                // pads 0x05 to 05, which gives 40 characters for SHA-1's 20 bytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}

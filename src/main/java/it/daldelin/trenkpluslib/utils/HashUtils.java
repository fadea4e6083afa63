/*
 * Hashes strings with SHA-1 into hexadecimal text.
 */
package it.daldelin.trenkpluslib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * SHA-1 of the UTF-8 bytes, as 40 lowercase hex digits.
     */
    public static String SHA1(String testo) {
        try {
            // A null testo throws NullPointerException from getBytes.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(testo.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x keeps the leading zero and prints the unsigned value: byte 10 becomes 0a, byte
            // -1 becomes ff.
            for (byte b : hash)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}

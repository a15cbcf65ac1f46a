/*
 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or the literal
 * "NoSuchAlgorithm" if hashing fails.
 */
package com.lorratra.analytics.tracker.utilities;

import java.security.MessageDigest;

public class Hash {

    public static String hashMD5(String string) {
        String result = "NoSuchAlgorithm";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(string.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte anArray : array) {
                sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
            }
            result = sb.toString();
        } catch (Exception ex) {
        }
        return result;
    }
}

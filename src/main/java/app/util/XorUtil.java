/*
 * XORs the bytes in place with the UTF-8 key repeated cyclically, so applying it twice with the
 * same key restores the input.
 */
package app.util;

import java.io.UnsupportedEncodingException;

public abstract class XorUtil {
    public static byte[] xorWithKey(byte[] bytes, String key) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("UTF-8");
        int len = bytes.length;
        int keyLen = keyBytes.length;
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) (bytes[i] ^ keyBytes[i % keyLen]);
        }
        return bytes;
    }
}

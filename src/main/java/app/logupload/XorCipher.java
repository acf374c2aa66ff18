/*
 * XORs a byte array in place with a repeating UTF-8 key and returns that same array: byte i is
 * combined with key byte i % keyLength, so with key "ab" a 3-byte array uses key bytes 0, 1, 0.
 * Applying it twice with the same key restores the input, and a null or empty key leaves the array
 * unchanged.
 */
package app.logupload;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 异或加解密算法
 */
public abstract class XorCipher {

    /**
     * 异或加解密，直接修改并返回传入的数组
     */
    public static byte[] xor(byte[] origin, String key) {
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        try {
            byte[] keys = key.getBytes("UTF-8");
            // 空密钥时不做变换
            if (keys.length == 0) {
                return origin;
            }
            byte[] olds = origin;
            int len = olds.length;
            for (int index = 0; index < len; index++) {
                olds[index] = (byte) (keys[index % keys.length] ^ olds[index]);
            }
            return origin;
        } catch (UnsupportedEncodingException e) {
            // should never happen
            e.printStackTrace();
        }
        return origin;
    }

}

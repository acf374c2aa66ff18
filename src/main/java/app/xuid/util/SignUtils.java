/*
 * Wraps the native signing and body-encoding calls in NativeLib and adds a Java MD5 helper. sign
 * and encodeBody check their inputs and turn any exception or LinkageError from the native call,
 * such as a library that fails to load, into NativeError. md5Hex returns a fixed-width hex digest.
 */
package app.xuid.util;

import app.error.JavaError;
import app.error.NativeError;

import com.ximalaya.xuid.nativelib.NativeLib;

import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class SignUtils {

    public static final String SIGN_TAG = "OooOOO0";

    /**
     * Both arguments go to the native method packed in one Object array. Null input raises
     * JavaError, while a native failure or a null result raises NativeError, so callers can tell
     * input errors from native ones.
     */
    public static String sign(String signText, byte[] bodyText) throws JavaError, NativeError {
        if(signText == null) {
            Logger2.logError(SIGN_TAG, "invalid header json");
            throw new JavaError("invalid header json");
        }

        if(bodyText == null) {
            Logger2.logError(SIGN_TAG, "invalid body json");
            throw new JavaError("invalid body json");
        }

        String result = null;

        try {

            try {
                result = NativeLib.fVkFgmJBhr(new Object[]{signText, bodyText});
            } catch (Exception | LinkageError e) {
                throw new NativeError(e.getMessage());
            }

        } catch (Exception e) {

            // Rethrowing keeps the NativeError raised just above from being swallowed by this
            // broader catch.
            if(e instanceof NativeError) {
                throw e;
            } else {
                Logger2.logException(SIGN_TAG, e);
            }

        }

        if(result == null) {
            Logger2.logError(SIGN_TAG, "decode failed, result is null");
            throw new NativeError("decode failed, result is null");
        }

        return result;
    }

    /**
     * A null body raises NativeError here, not JavaError. Unlike sign, a null or wrongly sized
     * result is only logged and still returned, so callers must check for null and for exactly two
     * elements.
     */
    public static Object[] encodeBody(String bodyText, int slotId) throws NativeError {
        if(bodyText == null) {
            Logger2.logError(SIGN_TAG, "invalid body json");
            throw new NativeError("invalid body json");
        } else {
            Object[] result = null;

            try {
                // The full body text goes to the debug log whenever Logger2.enabled is true.
                Logger2.debug(SIGN_TAG, "enc body: " + bodyText);

                try {
                    result = NativeLib.OqGZCCLxqY(bodyText, slotId);
                } catch (Exception | LinkageError e) {
                    throw new NativeError(e.getMessage());
                }

            } catch (Exception e) {

                if(e instanceof NativeError) {
                    throw e;
                } else {
                    Logger2.logException(SIGN_TAG, e);
                }
            }

            if(result == null) {
                Logger2.logError(SIGN_TAG, "encode failed, result is null");
            } else if(result.length != 2) {
                Logger2.logError(SIGN_TAG, "encode failed, size is :" + result.length);
            }

            return result;
        }
    }


    /**
     * Null input gives an empty string, and so does a failure to get the digest, which is logged.
     */
    public static String md5Hex(byte[] bytesMsg) {
        String str = "";

        if (bytesMsg != null) {

            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");

                messageDigest.update(bytesMsg);
                // Signum 1 keeps the number non-negative, but BigInteger drops leading zeros. A
                // digest that begins with byte 0x0a prints as 31 digits, and the loop adds one '0'
                // back.
                str = new BigInteger(1, messageDigest.digest()).toString(16);

                // left-pad to 32 hex digits
                StringBuilder builder = new StringBuilder();
                for(int i = 32 - str.length(); i > 0; --i) {
                    builder.append("0");
                }

                str = builder.append(str).toString();
            } catch (Exception e) {
                Logger2.logError(SIGN_TAG, "md5加密出错" + e.getMessage());
            }
        }

        return str;
    }

}

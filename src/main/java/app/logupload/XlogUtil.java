/*
 * Static helpers for preparing and sending logs: gzip compression of strings, optionally preceded
 * by a two-byte operation code, reflection-based JSON for a Global object, debuggable and network
 * checks, and small string tests. Both gzip methods compress through GzipLevelOutputStream, which
 * reads compressBest each time a stream is built. shortToBytes supplies the prefix bytes in native
 * order.
 */
package app.logupload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public abstract class XlogUtil {

    public static boolean debuggable;
    // gzip压缩到最低
    public static boolean compressBest = true;

    /**
     * String.split drops trailing empty parts, so "a-b-c-d-e", "a-b-c-d-e-" and "a-b--d-e" all
     * count 5. A null value throws.
     */
    public static boolean isFiveParts(String value) {
        return value.split("-").length == 5;
    }

    //gzip压缩
    public static byte[] gzipString(String content, String charset) {
        if (content == null || content.length() == 0) return null;
        // create a buffer for compressor storage.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GzipLevelOutputStream(out);
            gzip.write(content.getBytes(charset));
            gzip.flush();
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException, including an unknown charset, the trace is printed and whatever
        // already reached the buffer is returned, so the result can be an incomplete gzip stream.
        return out.toByteArray();
    }

    public static byte[] gzipWithPrefix(String content, short op, String charset) {
        if (content == null || content.length() == 0) return null;
        // create a buffer for compressor storage.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GzipLevelOutputStream(out);
            // The op bytes sit inside the compressed stream, so a reader finds them as the first
            // two bytes after decompressing, ahead of the content.
            gzip.write(shortToBytes(op));//先换成二进制，再写
            gzip.flush();
            gzip.write(content.getBytes(charset));
            gzip.flush();
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static class GzipLevelOutputStream extends GZIPOutputStream {

        public GzipLevelOutputStream(OutputStream out) throws IOException {
            super(out);
            if (compressBest) {
                // def is the Deflater inherited from DeflaterOutputStream. Raising its level here
                // applies to all content written afterwards.
                this.def.setLevel(Deflater.BEST_COMPRESSION);
            }
        }
    }

    /**
     * Starts from the origin map. Only when the runtime class is a subclass does it add every
     * field declared on that class itself, static ones included and inherited ones not. Each field
     * is named by Global.keyMap when mapped and overwrites any origin entry with the same key. A
     * Gson failure yields an empty string.
     */
    public static String globalToJson(Global global) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>(30);
        map.putAll(global.getOriginGlobalMap());
        Class<? extends Global> aClass = global.getClass();
        if (aClass != Global.class) {
            Field[] fields = aClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String fieldAnnotation = Global.keyMap.get(field.getName());
                if (fieldAnnotation != null) {
                    map.put(fieldAnnotation, field.get(global));
                } else {
                    map.put(field.getName(), field.get(global));
                }
            }
        }

        try {
            Gson gson = new Gson();
            return gson.toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * short 转两字节数组，按本机字节序排列
     */
    public static byte[] shortToBytes(short op) {
        // For op 0x1234 the buffer starts as {0x34, 0x12}; a big-endian host gets the reversed
        // {0x12, 0x34}.
        byte[] buffer = new byte[2];
        buffer[0] = (byte) (op & 0xFF);
        buffer[1] = (byte) ((op >> 8) & 0xFF);
        //大小端
        byte[] resultBuffer = buffer;//默认小端
        ByteOrder byteOrder = ByteOrder.nativeOrder();
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            resultBuffer = new byte[2];
            for (int i = 0; i < resultBuffer.length; i++) {
                resultBuffer[i] = buffer[resultBuffer.length - 1 - i];
            }
        }

        return resultBuffer;
    }


    public static String getPackageName2() {
        return XmAppHelper.getApplication().getPackageName();
    }

    public static void initDebuggable(Context context) {
        debuggable = isDebuggable(context);
    }

    /**
     * Any exception, such as from a null context, is swallowed and reported as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 网络连接是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as connected; a missing ConnectivityManager or any exception
        // counts as not connected.
        if (null == context) {
            return true;
        }
        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == conManager) {
                return false;
            }
            if (conManager.getActiveNetwork() != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty string returns true. Character.isDigit also accepts non-ASCII decimal digits, and a
     * null string throws.
     */
    public static boolean isDigits(String str) {
        boolean ret = true;
        for (int i = 0, l = str.length(); i < l; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * 带重试机制得Json
     */
    public static String toJsonSafe(Object object) {
        String json = null;
        int reTryCount = 3;
        for (int i = reTryCount; i > 0; i--) {
            try {
                Gson gson = new Gson();
                json = gson.toJson(object);
                if (!TextUtils.isEmpty(json)) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;

    }
}

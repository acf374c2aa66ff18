/*
 * Caches configuration text in per-process files under the app's files directory, and small typed
 * values in a per-process SharedPreferences store. It also supplies a repeating-key XOR cipher
 * wrapped in Base64 for stored content. init must run first: it sets cacheDir, and until then
 * every file method returns null, false or nothing. getConfigFileName is the shared naming step
 * for both file paths and the preferences name, so each non-main process keeps its own prefixed
 * copies while the main process uses the plain names. encrypt and decode reverse each other for
 * the same key, and decodeBase64 runs decode's steps on a file's contents.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.ximalaya.ting.android.configurecenter.utils.ProcessUtils;
import com.ximalaya.ting.android.xmutil.ProcessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 *
 * ConfigCacheUtil for cache configurations to share preference and file.
 *
 */
public class ConfigCacheUtil {
    public static final String CONFIGURE_CENGTER_CACHE_FILE_NAME = "configure.cfg";
    final static String ABTEST_CACHE_FILE_NAME = "abtest.cfg";
    /**
     * MODE_MULTI_PROCESS makes getSharedPreferences recheck the file on disk when called, so
     * values written by another process can be seen; getInstance passes it on every call.
     */
    static final int SHARE_MODEL = Context.MODE_MULTI_PROCESS;
    private static final String CONFIGURE_DATA_FILE = "configure_data";
    /**
     * Absolute path of the app's files directory, set only by init; while it is null the file
     * helpers return early.
     */
    static String cacheDir;
    /**
     * Boxed so that null means not yet resolved; getConfigFileName fills it lazily.
     */
    static Boolean isMainProcess;
    static String processName;
    static Context context;

    /**
     * 从存储中获取boolean
     *
     * @param context          activity
     * @param settingName      键值对应的key名字
     * @param defaultSwitchVal boolean类型的默认值
     * @return boolean 默认是defaultSwitchVal
     */
    public static boolean getBool(Context context, String settingName, boolean defaultSwitchVal) {
        SharedPreferences setting = getInstance(context);
        return setting.getBoolean(settingName, defaultSwitchVal);
    }

    /**
     * Example: in the main process "abtest.cfg" comes back unchanged, while in a process named
     * "app:push" the result is "app:push_abtest.cfg". ProcessUtils is tried first whenever either
     * cached value is missing, then ProcessUtil fills whichever value is still missing.
     */
    public static String getConfigFileName(String originName) {
        if (isMainProcess == null || TextUtils.isEmpty(processName)) {
            isMainProcess = ProcessUtils.isMainProcess(context);
            processName = ProcessUtils.getProcessName(context);
        }
        if (isMainProcess == null) {
            isMainProcess = ProcessUtil.isMainProcess(context);
        }
        // Boolean.TRUE.equals treats a still-null result as not main, so an unresolved process
        // gets the prefixed name.
        if (Boolean.TRUE.equals(isMainProcess)) {
            return originName;
        }

        if (TextUtils.isEmpty(processName)) {
            processName = ProcessUtil.getProcessName(context);
        }
        return processName + "_" + originName;
    }

    /**
     * Every miss returns null rather than an empty string: no init, no file, a directory of that
     * name, a failed read or empty contents. The bytes become text in the platform default
     * charset, the same charset saveConfigToFile writes with.
     */
    public static String getConfigFromFile(String fileName) {
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir, getConfigFileName(fileName));
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        byte[] bytes = file2Bytes(file);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        String result = new String(bytes);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return result;
    }

    /**
     * Every typed getter and setter goes through here, so the preferences file name gets the same
     * per-process prefix as the cache files.
     */
    private static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences(getConfigFileName(CONFIGURE_DATA_FILE), SHARE_MODEL);
    }

    /**
     * 根据键值获取long型的值
     *
     * @param context activity
     * @param key     键值对应的key名字(long)
     * @return long 默认为0L
     */
    public static long getLong(Context context, String key) {
        SharedPreferences sp = getInstance(context);
        return sp.getLong(key, 0L);
    }

    /**
     * A null context or key returns "" without touching storage, and a missing key also returns
     * "", so callers cannot tell absent from empty.
     */
    public static String getString(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        SharedPreferences sp = getInstance(context);
        return sp.getString(key, "");
    }

    /**
     * Resolves processName and isMainProcess up front, so getConfigFileName normally skips its
     * lazy lookup.
     */
    public static void init(Context context) {
        context = context.getApplicationContext();
        cacheDir = context.getFilesDir().getAbsolutePath();
        processName = ProcessUtils.getProcessName(context);
        isMainProcess = ProcessUtils.isMainProcess(context);
    }

    /**
     * apply() writes to disk asynchronously, while the in-memory copy changes at once.
     */
    public static void removeByKey(Context context, String key) {
        SharedPreferences.Editor el = getInstance(context).edit();
        el.remove(key).apply();
    }


    /**
     * 保存boolean至存储中
     *
     * @param context          activity
     * @param settingName      键值对应的key名字
     * @param defaultSwitchVal boolean类型的值
     */
    public static void saveBool(Context context, String settingName,
                                boolean defaultSwitchVal) {
        SharedPreferences setting = getInstance(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(settingName, defaultSwitchVal).apply();
    }

    /**
     * A null or empty config writes nothing and returns null. An existing file is overwritten, not
     * appended to. Success returns the written File; any exception is printed and gives null, and
     * the stream is closed in finally either way.
     */
    public static File saveConfigToFile(String fileName, String config) {
        if (TextUtils.isEmpty(config) || cacheDir == null) {
            return null;
        }
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            file = new File(cacheDir, getConfigFileName(fileName));
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(config.getBytes());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 保存long至存储中
     *
     * @param context      activity
     * @param settingName  键值对应的key名字
     * @param keyFirstTime long类型的值
     */
    public static void saveLong(Context context, String settingName, long keyFirstTime) {
        SharedPreferences setting = getInstance(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putLong(settingName, keyFirstTime).apply();
    }

    /**
     * 保存String类型的值 至存储中
     *
     * @param context           activity
     * @param shareFlagTempName 键值对应的String key名字
     * @param shareFlagTempVal  String类型的值
     */
    public static void saveString(Context context, String shareFlagTempName,
                                  String shareFlagTempVal) {
        // Passing a null value to putString removes the key rather than storing null.
        if (context == null || shareFlagTempName == null) {
            return;
        }
        SharedPreferences setting = getInstance(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(shareFlagTempName, shareFlagTempVal).apply();
    }

    /**
     * Checks only the process-prefixed path, so a file written under another process's prefix is
     * not seen.
     */
    public static boolean existsCacheFile(String fileName) {
        if (cacheDir == null) {
            return false;
        }
        File file = new File(cacheDir, getConfigFileName(fileName));
        return file.exists() && file.isFile();
    }

    /**
     * The argument is used as the name on disk without going through getConfigFileName, so in a
     * non-main process the caller passes the prefixed name to reach the file saveConfigToFile
     * wrote.
     */
    public static void deleteCacheFile(String config) {
        if (cacheDir == null || config == null) {
            return;
        }
        File file = new File(cacheDir, config);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Reads the whole file into one buffer sized to the channel length; a null file or any
     * exception gives null.
     */
    public static byte[] file2Bytes(File file) {
        if (file == null) {
            return null;
        }
        ByteBuffer buffer = null;
        FileChannel channel = null;
        RandomAccessFile file1 = null;
        try {
            file1 = new RandomAccessFile(file, "rw");
            channel = file1.getChannel();

            // The size is cast to int, so the single array holds the whole file only while its
            // length fits in an int.
            buffer = ByteBuffer.allocate((int) channel.size());
            // read returns 0 once the buffer is full and -1 at end of file, so the loop ends on
            // either; the body is empty because read advances the buffer position itself.
            while ((channel.read(buffer)) > 0) {
                // no operation
            }

            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file1 != null) {
                try {
                    file1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * A null file, a null key or a missing file gives null. Otherwise the bytes are
     * Base64-decoded, XORed with the key's UTF-8 bytes and read back as UTF-8. A Base64 failure
     * leaves the empty array, so the result is "".
     */
    public static String decodeBase64(File inputFile, String key) {
        String strResult = null;
        if (inputFile == null || key == null || !inputFile.exists()) {
            return null;
        }

        byte[] bytes = file2Bytes(inputFile);

        byte[] byteResult = new byte[0];
        try {
            // Decoding skips line terminators, so the CRLF line breaks that encrypt inserts need
            // no stripping first.
            byteResult = Base64.decode(bytes, Base64.CRLF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] keyBuffer = new byte[0];
        try {
            keyBuffer = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int byteResultLength = byteResult.length;
        // Example: key "ab" gives key bytes 0x61 0x62, so data byte 0 is XORed with 0x61, byte 1
        // with 0x62 and byte 2 with 0x61 again. XOR is its own inverse, so this one loop shape
        // both encrypts and decrypts.
        for (int i = 0; i < byteResultLength; i++) {
            byteResult[i] = (byte) (byteResult[i] ^ keyBuffer[i % keyBuffer.length]);
        }

        try {
            strResult = new String(byteResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            strResult = "";
        }

        return strResult;
    }

    /**
     * Does the same as decodeBase64 but on a string, using DEFAULT flags; malformed Base64 leaves
     * the empty array and returns "".
     */
    public static String decode(String input, String key) {
        byte[] byteResult = new byte[0];
        try {
            byteResult = Base64.decode(input, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] keyBuffer = new byte[0];
        try {
            keyBuffer = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int byteResultLength = byteResult.length;
        for (int i = 0; i < byteResultLength; i++) {
            byteResult[i] = (byte) (byteResult[i] ^ keyBuffer[i % keyBuffer.length]);
        }

        String strResult = null;
        try {
            strResult = new String(byteResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strResult = "";
        }
        return strResult;
    }

    /**
     * Turns input into UTF-8 bytes, XORs them with the repeating key and Base64-encodes the
     * result. Feeding the output to decode with the same key gives back the original input.
     */
    public static String encrypt(String input, String key) {
        byte[] byteResult = new byte[0];
        try {
            byteResult = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] keyBuffer = new byte[0];
        try {
            keyBuffer = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int byteResultLength = byteResult.length;
        for (int i = 0; i < byteResultLength; i++) {
            byteResult[i] = (byte) (byteResult[i] ^ keyBuffer[i % keyBuffer.length]);
        }

        // The CRLF flag ends each encoded line with "\r\n" instead of "\n", and both decode paths
        // accept either ending.
        String strResult = Base64.encodeToString(byteResult, Base64.CRLF);

        return strResult;
    }

}

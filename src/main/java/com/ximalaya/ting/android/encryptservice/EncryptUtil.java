/*
 * Wraps a native library named "encrypt" behind a single shared instance used to sign request
 * parameters, encrypt and decrypt data, and report device details. init must run first: it stores
 * the application context that most wrappers pass to native code, loads the library once per
 * process, and reads two device-token flags from SharedPreferences. Signing methods turn a
 * parameter map into parallel key and value arrays, or into a sorted query string, before the
 * native call. Several of them write the result back into the caller's map. The two download
 * methods share one lazily created native handle, guarded by the instance lock.
 */
package com.ximalaya.ting.android.encryptservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.SamsungUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EncryptUtil {
    /**
     * 供外部进行开关，默认true开启
     */
    public static boolean XI_OPEN = true;

    /**
     * Null until init succeeds with a non-null context. Wrappers pass this field, not their own
     * context argument, so calling them before init hands the native side a null context.
     */
    private Context mAppContext;
    /**
     * Static, so the load is tracked per process, not per caller. It is set only after a
     * successful load, so a failed load lets a later init try again.
     */
    private static boolean hasLoadLib = false;
    /**
     * Both flags default to true. init replaces them with stored values after the first successful
     * load, and the useJava... setters change and persist them.
     */
    private boolean useJavaDeviceToken = true;//device token是否使用java生成
    private boolean useJavaAndroidId = true;//androidid是否使用java生成
    /**
     * -1 means the native download handle does not exist yet. Both download methods create it on
     * first use while holding the instance lock, then reuse it.
     */
    private long ctx = -1;

    public static class HolderClass {
        private static final EncryptUtil INSTANCE = new EncryptUtil();

        private HolderClass() {
        }
    }

    private EncryptUtil() {
    }

    /**
     * The context argument is not used. The instance is created when HolderClass is first
     * initialized, and init must still be called separately to set the context.
     */
    public static synchronized EncryptUtil getInstance(Context context) {
        return HolderClass.INSTANCE;
    }

    /**
     * 传入ApplicationContext
     */
    public void init(Context context) {
        init(context, null);
    }

    /**
     * 传入ApplicationContext
     */
    public void init(Context context, ILibLoader libLoader) {
        // A null context leaves the instance uninitialized. Other contexts are swapped for their
        // application context, so the singleton does not hold an Activity or Service.
        if (context == null) {
            return;
        }
        if (!(context instanceof Application)) {
            mAppContext = context.getApplicationContext();
        } else {
            mAppContext = context;
        }
        // The outer check skips locking once the library is loaded. The inner check, under the
        // class lock, stops two threads from both loading it.
        if (!hasLoadLib) {
            synchronized (EncryptUtil.class) {
                if (!hasLoadLib) {
                    try {
                        // A supplied ILibLoader takes over loading. Otherwise System.loadLibrary
                        // resolves libencrypt.so from the app's library path.
                        if (libLoader != null) {
                            libLoader.loadLib(mAppContext, "encrypt");
                        } else {
                            System.loadLibrary("encrypt");
                        }
                    } catch (UnsatisfiedLinkError e) {
                        // libencrypt.so is not shipped: init ends here and the native calls stay unavailable.
                        Logger.e("EncryptUtil", "load encrypt failed: " + e.getMessage());
                        return;
                    }
                    // Set before the preferences are read. If the read below throws, the library
                    // still counts as loaded and both flags keep their default of true.
                    hasLoadLib = true;
                    try {
                        useJavaDeviceToken = mAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                                .getBoolean(SP_KEY_NAME, true);
                        useJavaAndroidId = mAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                                .getBoolean(SP_KEY_ANDROID_ID_NAME, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Keeps only entries whose key and value are both non-empty and packs them at the front of
     * full-size arrays. index counts them and is passed as the size. For example, {a=1, b="", c=3}
     * gives [a, c, null], [1, 3, null] and size 2, in HashMap order, not sorted. params must be
     * non-null and mutable, because it is copied and then written to.
     */
    private String getSignatureV1(Context context, Map<String, String> params, @SignatureType int type) {
        Map<String, String> paramsClone = new HashMap<>(params);
        String[] keyStrs = new String[paramsClone.size()];
        String[] valueStrs = new String[paramsClone.size()];
        int index = 0;
        Set<Map.Entry<String, String>> entries = paramsClone.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                keyStrs[index] = key;
                valueStrs[index] = value;
                index++;
            }
        }

        String signature = null;
        // PLAY and GIFT share one native call, and RECORD and COMMON share another. A type outside
        // 0 to 6 leaves signature null, and that null is still stored in params.
        switch (type) {
            case PLAY:
            case GIFT:
                signature = PleZGGwYfW(mAppContext, keyStrs, valueStrs, index);
                break;
            case PAY:
                signature = ZNopfWvOXM(mAppContext, keyStrs, valueStrs, index);
                break;
            case RECORD:
            case COMMON:
                signature = OTQPTGWoiR(mAppContext, keyStrs, valueStrs, index);
                break;
            case PLUGIN:
                signature = xvrYOvnHjU(mAppContext, keyStrs, valueStrs, index);
                break;
            case ACTIVITY:
                signature = jRnfAHoUkE(mAppContext, keyStrs, valueStrs, index);
                break;
        }
        // Because the result goes into the caller's map, signing the same map again includes the
        // earlier "signature" entry among the signed pairs.
        params.put("signature", signature);
        return signature;
    }

    /**
     * Each public signing wrapper ignores its context argument and calls getSignatureV1 with its
     * own type constant.
     */
    public String getActivitySignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, ACTIVITY);
    }

    public String getCommonSignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, COMMON);
    }

    public String getGiftSignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, GIFT);
    }

    public String getPaySignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, PAY);
    }

    public String getPlaySignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, PLAY);
    }

    public String getPluginSignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, PLUGIN);
    }

    /**
     * Packs entries the same way as getSignatureV1, but reads params directly, never writes back,
     * and returns "" for a null or empty map.
     */
    public String getReadSignature(Context context, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        String[] keyStrs = new String[params.size()];
        String[] valueStrs = new String[params.size()];
        int index = 0;
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                keyStrs[index] = key;
                valueStrs[index] = value;
                index++;
            }
        }
        return GQdGtGTBaF(mAppContext, keyStrs, valueStrs, index);
    }

    public String getRecordSignature(Context context, Map<String, String> params) {
        return getSignatureV1(mAppContext, params, RECORD);
    }

    /**
     * Hands the whole map to native code without filtering and stores the result under "sig", not
     * "signature".
     */
    public void getJsSdkSignature(Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }
        String signature = KspiFNVPES(mAppContext, params);
        params.put("sig", signature);
    }

    public String getSignatureV2(Context context, Map<String, String> params) {
        // Uses the flag stored by init or useJavaDeviceToken.
        return getSignatureV2(context, params, useJavaDeviceToken);
    }

    /**
     * 第二版本加签
     */
    public String getSignatureV2(Context context, Map<String, String> params, boolean useJavaDeviceToken) {
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] temp = new String[params.size()];
        params.keySet().toArray(temp);
        // Arrays.asList is backed by temp, so the sort reorders temp in place. A null key makes
        // the sort throw.
        final List keysArray = Arrays.asList(temp);
        Collections.sort(keysArray);
        for (int i = 0; i < keysArray.size(); i++) {
            String key = (String) keysArray.get(i);
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            sb.append(key).append("=").append(value);
            // The separator check uses the position in the full key list, not the count of
            // appended pairs. So a skipped last key leaves a trailing "&": {a=1, b=""} gives
            // "a=1&".
            if (i != keysArray.size() - 1) {
                sb.append("&");
            }
        }
        String paramsStr = sb.toString();
        Logger.i("MainActivityLog", "paramsStr:" + paramsStr);
        return VxuNYZrtOS(mAppContext, paramsStr, useJavaDeviceToken);
    }

    public void addImageSignature(Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }
        // The signature is computed before the put. Any "signature" entry already in the map is
        // therefore signed too, and is then replaced.
        String signature = getSignatureV2(mAppContext, params);
        params.put("signature", signature);
    }

    public List<PackageInfo> getPList(Context context, int flags) {
        return MUEJelaHeU(mAppContext, flags);
    }

    /**
     * Updates the in-memory flag at once. It is persisted only if init has set the context, and
     * apply writes it in the background. init reads it back in a later process.
     */
    public void useJavaDeviceToken(boolean use) {
        useJavaDeviceToken = use;
        if (mAppContext != null) {
            mAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(SP_KEY_NAME, use)
                    .apply();
        }
    }

    public void useJavaAndroidId(boolean use) {
        useJavaAndroidId = use;
        if (mAppContext != null) {
            mAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(SP_KEY_ANDROID_ID_NAME, use)
                    .apply();
        }
    }

    /**
     * Passes the two current flags, so the result depends on what init loaded or the setters last
     * set.
     */
    public String getDInfo(Context context) {
        return CIYomLphuQ(mAppContext, useJavaDeviceToken, useJavaAndroidId);
    }

    public String rsaEncryptByPublicKey(String src, String key) {
        return DkYqMsVBFz(mAppContext, src, key);
    }

    /**
     * A TreeMap sorts the keys, and every pair is appended with a trailing "&", including empty
     * values: {b=2, a=1} gives "a=1&b=2&". A null value is written as "null", and a null key
     * throws. Unlike most wrappers, this one passes the caller's context.
     */
    public String sha1Encrypt(Context context, boolean needBase64, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        TreeMap treeMap = new TreeMap(params);
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            sb.append(next.getKey()).append("=").append(next.getValue()).append("&");
        }
        return MrbURTYdli(context, needBase64, sb.toString());
    }

    public byte[] desEncrypt(byte[] data, byte[] key) {
        return FKHfEJxgUW(mAppContext, data, key);
    }

    public byte[] desEncryptHasOffset(byte[] data, byte[] key, byte[] vector) {
        return YKqluzDVyu(mAppContext, data, key, vector);
    }

    public byte[] desedeEncrypt(byte[] data, byte[] key) {
        return quiSeiuozO(mAppContext, data, key);
    }

    public byte[] desDecryptForReadXhtml(byte[] data, byte[] key) {
        return xZgJKwixlZ(mAppContext, data, key);
    }

    public byte[] aesDecrypt(byte[] data, byte[] key) {
        return iUUPrgNoDH(mAppContext, data, key);
    }

    /**
     * Passes the caller's context, not mAppContext.
     */
    public String checkDeviceTokenChanged(Context context) {
        return KkJSkgZgXK(context);
    }

    public byte[] dsaEncryptByPrivateKey(byte[] src, byte[] key) {
        return CgUdCsndAC(mAppContext, src, key);
    }

    public String decryptByPublicKeyNative(String src) {
        return kxWKvBOxGT(mAppContext, src);
    }

    /**
     * This method and encryptByPublicKey2 let native exceptions reach the caller. The try/catch
     * wrappers instead print the exception and return an empty array or null.
     */
    public String decryptByPublicKey3(Context context, String src) throws Exception {
        return FeMDfJtnRn(mAppContext, src);
    }

    public byte[] decryptArrayByPublicKeyNative(Context context, byte[] src) {
        return JyWUmyPPZJ(mAppContext, src);
    }

    /**
     * Any exception from the native call is printed, and an empty array is returned instead. The
     * same holds for decryptByKey2 and decryptByKey2Weike.
     */
    public byte[] decryptByKey(Context context, byte[] src) {
        try {
            return TayCrcUskn(mAppContext, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public byte[] decryptByKey2(Context context, byte[] src) {
        try {
            return lMWiagGmoQ(mAppContext, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public byte[] decryptByKey2Weike(Context context, byte[] src) {
        try {
            return yEWlvToypT(mAppContext, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public String decryptByPrivateKeyNative(String src) {
        return iHVHZQsagm(mAppContext, src);
    }

    public String encryptByPublicKeyNative(String src) {
        return BESxSGGOPZ(mAppContext, src);
    }

    public String encryptByPublicKeyNative2(String src) {
        return hZOnDIGnzB(mAppContext, src);
    }

    public String encryptByKey(Context context, String src) {
        try {
            return QiHhHwxIJp(mAppContext, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encryptByPublicKey2(Context context, String src) throws Exception {
        return yNNdSqIyvn(mAppContext, src);
    }

    public String getChatRoomLoginSignatureNative(String src) {
        return YXIZCaRKQm(mAppContext, src);
    }

    public String getVipRecordTimeSigature(String src) {
        return sPoWEEABeh(mAppContext, src);
    }

    /**
     * Returns null without calling native code when SamsungUtil.checkSamsung() reports true.
     */
    public String getInfoNative(Context context) {
        if (SamsungUtil.checkSamsung()){
            return null;
        }else {
            return VLUtxzGPXs(mAppContext);
        }
    }

    public String decryptRc4ByPublicKeyN(Context context, String src) {
        try {
            return zVobWHemxK(mAppContext, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decryptRc4ByPublicKeyWeikeL(Context context, String src) {
        try {
            return SLMyonHykR(mAppContext, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrivacyStr(Context context, String src) {
        return QgEFeDAocC(mAppContext, src);
    }

    /**
     * The lock covers both creating the handle and using it, so concurrent calls never create two
     * handles. data must be non-null, because its length is read.
     */
    public byte[] encryptDownloadData(Context context, byte[] data) {
        synchronized (EncryptUtil.this) {
            if (ctx == -1) {
                ctx = BuhAMBBqmj(mAppContext);
            }
            return AIwVLtwWgV(mAppContext, ctx, data, data.length);
        }
    }

    /**
     * The synchronized modifier and the inner block use the same monitor as encryptDownloadData.
     * This keeps encryption, decryption and handle creation from running at once.
     */
    public synchronized byte[] decryptDownloadData(Context context, byte[] data) {
        synchronized (EncryptUtil.this) {
            if (ctx == -1) {
                ctx = BuhAMBBqmj(mAppContext);
            }
            return VPXmrSjHiO(mAppContext, ctx, data, data.length);
        }
    }

    public String encryptByRc6Native(String src) {
        return nmouyCthJx(mAppContext, src);
    }

    public int getTracerPid() {
        return ZJyfIvMwUt(mAppContext);
    }

    public String getAbiName() {
        return dhaNQPHVGb(mAppContext);
    }

    /**
     * Null or empty input returns null without calling native code.
     */
    public String md5(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return YIxMPdtepY(mAppContext, content);
    }

    public String getXID(Context context) {
        return TrnoQdFlwb(mAppContext);
    }

    /**
     * These values select the native call in getSignatureV1. SignatureType has source retention
     * and lists none of them, so nothing checks the type at run time.
     */
    public static final int PLAY = 0;
    public static final int PAY = 1;
    public static final int GIFT = 2;
    public static final int RECORD = 3;
    public static final int COMMON = 4;
    public static final int PLUGIN = 5;
    public static final int ACTIVITY = 6;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SignatureType {
    }

    /**
     * Each native method throws UnsatisfiedLinkError if called before the library has been loaded
     * by init.
     */
    private native String PleZGGwYfW(Context context, String[] keyStrs, String[] valueStrs, int size);

    private native String ZNopfWvOXM(Context context, String[] keyStrs, String[] valueStrs, int size);

    private native String OTQPTGWoiR(Context context, String[] keyStrs, String[] valueStrs, int size);

    private native String xvrYOvnHjU(Context context, String[] keyStrs, String[] valueStrs, int size);

    private native String jRnfAHoUkE(Context context, String[] keyStrs, String[] valueStrs, int size);

    private native String GQdGtGTBaF(Context context, String[] keyStrs, String[] valueStrs, int size);

    private native String CIYomLphuQ(Context context, boolean useJavaDeviceToken, boolean useJavaAndroidId);

    private native String KspiFNVPES(Context context, Map<String, String> params);

    private native String DkYqMsVBFz(Context context, String source, String publicKeyBase64);

    private native List<PackageInfo> MUEJelaHeU(Context context, int flags);

    private native byte[] FKHfEJxgUW(Context context, byte[] data, byte[] key);

    private native byte[] YKqluzDVyu(Context context, byte[] data, byte[] key, byte[] vector);

    /**
     * 第二版本
     */
    private native String VxuNYZrtOS(Context context, String paramsStr, boolean useJavaDeviceToken);

    private native String MrbURTYdli(Context context, boolean needTobase1, String paramsStr);

    private native String KkJSkgZgXK(Context context);

    private native byte[] JyWUmyPPZJ(Context context, byte[] base64Str);

    private native byte[] xZgJKwixlZ(Context context, byte[] data, byte[] keyStr);

    private native String FeMDfJtnRn(Context context, String base64Str) throws Exception;

    private native byte[] quiSeiuozO(Context context, byte[] data, byte[] keyStr);

    private native byte[] CgUdCsndAC(Context context, byte[] srcBuff, byte[] privateKey);

    private native byte[] VPXmrSjHiO(Context context, long ctx, byte[] data, int length);

    private native byte[] AIwVLtwWgV(Context context, long ctx, byte[] data, int length);

    private native long BuhAMBBqmj(Context context);

    private native void aooPMTJeUG(Context context, long ctx);

    private native byte[] TayCrcUskn(Context context, byte[] data) throws Exception;

    private native byte[] lMWiagGmoQ(Context context, byte[] data) throws Exception;

    private native byte[] yEWlvToypT(Context context, byte[] data) throws Exception;

    private native String zVobWHemxK(Context context, String data) throws Exception;

    private native String SLMyonHykR(Context context, String data) throws Exception;

    private native byte[] iUUPrgNoDH(Context context, byte[] data, byte[] keyStr);

    private native String nmouyCthJx(Context context, String data);

    private native String QgEFeDAocC(Context context, String src);

    private native String BESxSGGOPZ(Context context, String base64Str);

    private native String hZOnDIGnzB(Context context, String base64Str);

    private native String iHVHZQsagm(Context context, String base64Str);

    private native String kxWKvBOxGT(Context context, String base64Str);

    private native String QiHhHwxIJp(Context context, String base64Str) throws Exception;

    private native String yNNdSqIyvn(Context context, String base64Str) throws Exception;

    private native String YXIZCaRKQm(Context context, String base64Str);

    private native String YIxMPdtepY(Context context, String content);

    private native int ZJyfIvMwUt(Context context);

    private native String dhaNQPHVGb(Context context);

    private native String TrnoQdFlwb(Context context);

    private native String sPoWEEABeh(Context context, String src);

    private native String VLUtxzGPXs(Context context);

    /**
     * Renaming the file or keys would make init miss the stored flags and fall back to true.
     */
    private static final String SP_NAME = "encrypt_sdk_share_data";
    private static final String SP_KEY_NAME = "use_java_device_token";
    private static final String SP_KEY_ANDROID_ID_NAME = "use_java_android_id";
}

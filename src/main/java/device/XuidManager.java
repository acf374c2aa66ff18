/*
 * Keeps the device id (xuid), fingerprint (fp), lfp and seed in one shared XuInfo and resolves
 * them for callers. Before the sdk core is initialized, resolveInfo returns the saved xuid or the
 * provider's device id. After that, fp and xuid are looked up in the in-memory cache, then in
 * preferences, then in a hidden file under getStorageBasePath, and the native core is asked to
 * generate a uuid or seed when they are still missing. setXuid and setFp write values back to
 * preferences and, when allowed, to those files, so later loads find them. Callers receive a copy
 * of XuInfo.
 */
package device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import app.error.NativeError;
import app.net.ReportClient;
import app.xuid.util.FileUtils;
import app.xuid.util.Logger2;
import app.xuid.util.PermissionUtils;
import app.xuid.util.SpUtils;

import com.ximalaya.xuid.IOptionProvider;
import com.ximalaya.xuid.XuInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XuidManager {
    public static final String TAG = "OooOOOO";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    public static volatile XuidManager instance;
    public final XuInfo xuInfo = new XuInfo();
    /**
     * Set once under the lock in resolveInfo's fallback path, so that path asks the core for a
     * uuid at most once per manager.
     */
    public volatile boolean initTriggered = false;
    /**
     * Likewise, this ensures generateSeed is requested at most once per manager.
     */
    public volatile boolean collectTriggered = false;
    public IOptionProvider optionProvider;
    public String xuidCache;
    public String fpCache;
    public String fallbackId;
    public String lfpCache;
    public String installIdCache;
    public String cachedValue;
    /**
     * Number of empty-xuid reports already sent; fillXuidFromDeviceId stops reporting at five.
     */
    public int errorCount;

    /** The sdk core; a method, since a parameter named xuid hides the package of that name. */
    private static xuid.XuidManager core() {
        return xuid.XuidManager.getDefaultInstance();
    }

    public static XuidManager getInstance() {
        if (instance == null) {
            synchronized (XuidManager.class) {
                if (instance == null) {
                    instance = new XuidManager();
                }
            }
        }
        return instance;
    }

    public XuInfo resolveInfo(Context context) {
        if (!core().isInitialized()) {
            if (null != context) {
                Logger2.debug(TAG, "sdk is initialising, set xuid with cached value");
                // The returned instance is only null-checked here; the reads below go through the
                // default instance via hasPref and readPref.
                SpUtils sp = SpUtils.getInstance(context, "", Context.MODE_PRIVATE);
                if (null == sp) {
                    Logger2.logError(SpUtils.SP_TAG, "initialize SPUTILS failed!!!!!");
                }
                if (isXuidEmpty()
                        && hasPref("k_xuid")) {
                    xuidCache = readPref("k_xuid");
                    xuInfo.setXuid(xuidCache);
                }
            }
            fillXuidFromDeviceId(false);
            return xuInfo;
        }
        // A failed fingerprint load is ignored; fp only decides which xuid branch runs next.
        if (TextUtils.isEmpty(xuInfo.getFp())) {
            try {
                loadFp();
            } catch (Exception e) {
                // the fingerprint is optional here
            }
        }
        if (TextUtils.isEmpty(xuInfo.getFp())) {
            // The "k_dio_ct" flag chooses between the sdk's own xuid (loaded, or else generated)
            // and the device id from the option provider.
            if (SpUtils.getDefaultInstance().getBoolean("k_dio_ct", false)) {
                if (isXuidEmpty()) {
                    try {
                        loadXuid();
                    } catch (Exception e) {
                        // fall through to generating a xuid
                    }
                }
                if (isXuidEmpty()) {
                    //尝试生成xuid
                    try {
                        core().generateUuid();
                    } catch (NativeError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (optionProvider != null) {
                    String deviceId = optionProvider.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        xuInfo.setXuid(deviceId);
                    }
                }
            }
        }
        // Still empty: load again, then generate under a double-checked lock so concurrent callers
        // trigger one generation. The provider device id is the final fallback, with error
        // reporting.
        if (isXuidEmpty()) {
            try {
                loadXuid();
            } catch (Exception e) {
                // fall through to generating a xuid
            }
            if (isXuidEmpty()) {
                if (!initTriggered) {
                    synchronized (this) {
                        if (isXuidEmpty()) {
                            if (!initTriggered) {
                                initTriggered = true;
                                try {
                                    core().generateUuid();
                                } catch (NativeError e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            fillXuidFromDeviceId(true);
        }
        // Seed generation is requested only off the main thread, only when storage use is allowed,
        // and only while both fp and seed are empty.
        if (TextUtils.isEmpty(xuInfo.getFp())
                && isStorageAllowed()
                && Looper.getMainLooper() != Looper.myLooper()
                && TextUtils.isEmpty(xuInfo.getSeed())) {
            if (!collectTriggered) {
                synchronized (this) {
                    if (!collectTriggered) {
                        collectTriggered = true;
                        try {
                            core().generateSeed();
                        } catch (NativeError e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // A fresh copy, so callers cannot change the shared state. fp and seed are copied only
        // when their "k_fp_ct" and "k_sd_ct" flags are set.
        XuInfo xuInfo = new XuInfo();
        xuInfo.setXuid(this.xuInfo.getXuid());
        xuInfo.setLfp(this.xuInfo.getLfp());
        if (SpUtils.getDefaultInstance().getBoolean("k_fp_ct", false)) {
            xuInfo.setFp(this.xuInfo.getFp());
        }
        if (SpUtils.getDefaultInstance().getBoolean("k_sd_ct", false)) {
            xuInfo.setSeed(this.xuInfo.getSeed());
        }
        return xuInfo;
    }

    /**
     * 获取统一文件存储的基础路径。
     * <p>
     * The path lies in the external storage (ringtones directory from API 29 on) or the root directory,
     * and is named after the brand with the Base64 of the package name as suffix.
     */
    public final String getStorageBasePath() {

        // Example: for the package name "a.b" the suffix is "_YS5i". A null package name gives no
        // suffix, and a null brand is concatenated as the text "null".
        String pkgName = DeviceParamsManager.getInstance().getParam("pkg_name", false);
        String suffix = "";
        if (pkgName != null) {
            try {
                byte[] encode = pkgName.getBytes(StandardCharsets.UTF_8);
                suffix = "_" + Base64.encodeToString(encode, Base64.NO_WRAP);
            } catch (Exception e) {
                Logger2.logError(TAG, "fail to create common file suffix!");
            }
        }

        // Uses mounted external storage when available, otherwise the system root directory. The
        // xuid file adds "_ring2" to the returned path and the fp file adds "_ring".
        File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? (Build.VERSION.SDK_INT >= 29 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) : Environment.getExternalStorageDirectory())
                : Environment.getRootDirectory();

        return dir.toString() +
                File.separator +
                "." +
                DeviceParamsManager.getInstance().getParam("brand", false) +
                suffix;
    }

    /**
     * Returns "" when the key is absent.
     */
    public final String readPref(String key) {
        return SpUtils.getDefaultInstance().getString(key, "");
    }

    /**
     * Write failures are logged and swallowed, so callers continue with their in-memory value.
     */
    public final void writePref(String key, String value) {
        try {
            SpUtils.getDefaultInstance().putString2(key, value);
        } catch (Exception e) {
            Logger2.logError(TAG, e.getMessage());
        }
    }

    /**
     * A null xuid is ignored. The preference is always written, the "_ring2" file only when
     * writeFp is true, storage is allowed and write permission is granted, and the shared XuInfo
     * last.
     */
    public void setXuid(String xuid, boolean writeFp) {
        if (xuid == null) {
            return;
        }
        this.xuidCache = xuid;
        // 写一份
        writePref("k_xuid", xuid);
        if (writeFp) {
            if (isStorageAllowed() && PermissionUtils.hasPermission(
                    core().getApplication(),
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            )) {
                try {
                    String fileName = getStorageBasePath()
                            + "_ring2";
                    FileUtils.writeFile(new File(fileName), xuid);
                } catch (Exception e) {
                    Logger2.logError(TAG, "read file err: " + (e.getMessage() == null ? "err" : e.getMessage()));
                }
            }
        }

        xuInfo.setXuid(xuid);
    }

    /**
     * Acts only while the xuid counts as empty and a provider is set. A non-empty provider device
     * id is adopted; otherwise an error is saved for reporting, at most five times per manager.
     */
    public final void fillXuidFromDeviceId(boolean isInit) {
        if (isXuidEmpty()) {
            if (optionProvider != null) {
                String deviceId = optionProvider.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    xuInfo.setXuid(deviceId);
                    return;
                }
                // report at most five times
                if (errorCount < 5) {
                    errorCount++;
                    ReportClient.saveError("XuidEmptyErr", "xuid is " + (
                            TextUtils.isEmpty(xuInfo.getXuid()) ? "empty" :
                                    " default value, " + "deviceId is empty, isInit= " + isInit
                    ));
                }
            }
        }
    }

    /**
     * Lookup order is memory cache, preference, then the "_ring" file. A file hit is copied into
     * the preference so the next lookup stops there. Returns null when nothing is found.
     */
    public String loadFp() {
        if (this.fpCache != null) {
            xuInfo.setFp(this.fpCache);
            return fpCache;
        }
        if (hasPref("k_fp")) {
            fpCache = readPref("k_fp");
            xuInfo.setFp(fpCache);
            return fpCache;
        }
        if (isStorageAllowed() && PermissionUtils.hasPermission(
                core().getApplication(),
                "android.permission.READ_EXTERNAL_STORAGE"
        )) {
            try {
                String fileName = getStorageBasePath()
                        + "_ring";
                String fp = FileUtils.readFile(new File(fileName));
                if (!TextUtils.isEmpty(fp)) {
                    fpCache = fp;
                    writePref("k_fp", fpCache);
                    xuInfo.setFp(fpCache);
                    return fpCache;
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "read file err: " + (e.getMessage() == null ? "err" : e.getMessage()));
            }
        }
        return fpCache;
    }

    /**
     * Initializes the default preferences on demand and reports false when that fails, so readPref
     * is reached only when the store exists.
     */
    public final boolean hasPref(String key) {
        SpUtils instance = SpUtils.getDefaultInstance();
        if (instance.prefs == null && !instance.initDefaultPrefs()) {
            return false;
        }
        return instance.prefs.contains(key);
    }

    /**
     * Memory cache, then the "k_istid" preference; otherwise a new random UUID is cached and
     * saved, so later calls return the same id.
     */
    public String getInstallId() {
        if (installIdCache != null) {
            return installIdCache;
        }

        if (hasPref("k_istid")) {
            installIdCache = readPref("k_istid");
            return installIdCache;
        }

        String uuid = UUID.randomUUID().toString();
        // The new id is stored on the singleton as well as on this object; they are the same
        // object when called through getInstance.
        XuidManager instance = XuidManager.getInstance();

        instance.installIdCache = uuid;
        instance.writePref("k_istid", uuid);
        installIdCache = uuid;

        return installIdCache;
    }

    /**
     * Null is ignored. A new fp is saved to memory, the preference and, when allowed, the "_ring"
     * file. The lfp is then reset to "" in memory, in its preference and in XuInfo.
     */
    public void setFp(String fp) {
        if (fp == null) {
            return;
        }
        this.fpCache = fp;
        // 写一份
        writePref("k_fp", fp);
        if (isStorageAllowed() && PermissionUtils.hasPermission(
                core().getApplication(),
                "android.permission.WRITE_EXTERNAL_STORAGE"
        )) {
            try {
                String fileName = getStorageBasePath()
                        + "_ring";
                FileUtils.writeFile(new File(fileName), fp);
            } catch (Exception e) {
                Logger2.logError(TAG, "read file err: " + (e.getMessage() == null ? "err" : e.getMessage()));
            }
        }

        xuInfo.setFp(fp);
        this.lfpCache = "";
        writePref("k_lfp", this.lfpCache);
        xuInfo.setLfp(this.lfpCache);
    }

    /**
     * Storage use is refused only while the core's status equals "open".
     */
    public boolean isStorageAllowed() {
        return !"open".equals(core().status);
    }

    /**
     * Same cascade as loadFp, using "k_xuid" and the "_ring2" file. It returns null when all three
     * sources are empty.
     */
    public String loadXuid() {
        if (this.xuidCache != null) {
            xuInfo.setXuid(this.xuidCache);
            return this.xuidCache;
        }
        if (hasPref("k_xuid")) {
            this.xuidCache = readPref("k_xuid");
            xuInfo.setXuid(this.xuidCache);
            return this.xuidCache;
        }
        if (isStorageAllowed() && PermissionUtils.hasPermission(
                core().getApplication(),
                "android.permission.READ_EXTERNAL_STORAGE"
        )) {
            try {
                String fileName = getStorageBasePath()
                        + "_ring2";
                String xuid = FileUtils.readFile(new File(fileName));
                if (!TextUtils.isEmpty(xuid)) {
                    this.xuidCache = xuid;
                    writePref("k_xuid", this.xuidCache);
                    xuInfo.setXuid(this.xuidCache);
                    return this.xuidCache;
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "read file err: " + (e.getMessage() == null ? "err" : e.getMessage()));
            }
        }
        return this.xuidCache;
    }

    /**
     * Besides an empty value, one fixed xuid string also counts as empty, so it is replaced like a
     * missing one.
     */
    public final boolean isXuidEmpty() {
        String xuid = xuInfo.getXuid();
        return TextUtils.isEmpty(xuid) || "XAU6PlJ9EclLAAtiQuZ2yV7ANZdBO3HfToI".equals(xuid);
    }
}

package xuid;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.xuid.IOptionProvider;
import com.ximalaya.xuid.InitOptions;
import com.ximalaya.xuid.XuInfo;
import com.ximalaya.xuid.nativelib.NativeLib;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.error.NativeError;
import app.net.AppUtils;
import app.xuid.util.Logger2;
import app.xuid.util.SpUtils;
import device.ReceiverUnregistrar;

/**
 * xuid sdk 核心状态: the application, init options, request status and the field lists sent to the
 * server. The ids themselves live in device.XuidManager.
 */
public class XuidManager {
    public final String tag = "XuidManager";
    public static volatile XuidManager instance;

    public volatile Application application;
    public volatile IOptionProvider optionProvider;
    /** Set once the native part is ready (see initNative). */
    public volatile boolean initialized;
    public volatile boolean sdkInitialized;
    public volatile String status;
    public volatile String statusDetail = "";
    public volatile String lastSessionId;
    public volatile long initTime;
    public volatile long startTime;
    public volatile long lastUpdateTime;
    public volatile long lastResponseTime;
    public volatile long lastSeedTime;
    public final List<String> cacheFields = new CopyOnWriteArrayList<>();
    public final List<String> deviceFields = new CopyOnWriteArrayList<>();
    public final List<String> basicFields = new CopyOnWriteArrayList<>();
    public final List<String> collectFields = new CopyOnWriteArrayList<>();
    public final Map<String, String> extraParams = new ConcurrentHashMap<>();

    /** Told when the ids change. */
    public interface XuidListener {
        void onXuInfoChanged(XuInfo info);
    }

    public static XuidManager getInstance(Application application) {
        XuidManager manager = getDefault();
        if (manager.application == null) {
            manager.application = application;
        }
        return manager;
    }

    public static XuidManager getDefault() {
        if (instance == null) {
            synchronized (XuidManager.class) {
                if (instance == null) {
                    instance = new XuidManager();
                }
            }
        }
        return instance;
    }

    public static XuidManager getDefaultInstance() {
        return getDefault();
    }

    public static XuidManager getInstance() {
        return getDefault();
    }

    public Application getApplication() {
        if (application == null) {
            application = AppUtils.getApplication();
        }
        return application;
    }

    public Application getApp() {
        return getApplication();
    }

    public void init(InitOptions options) {
        optionProvider = options.getOptionProvider();
        device.XuidManager.getInstance().optionProvider = optionProvider;
        ServerConfig.serverDomain = options.getAddServerOnline();
        ServerConfig.trackingDomain = options.getAddServerBackupOnline();
        if (!TextUtils.isEmpty(options.getChannel())) {
            extraParams.put("ch_code", options.getChannel());
        }
        basicFields.clear();
        basicFields.add("pkg_name");
        basicFields.add("app_version");
        basicFields.add("sdk_version");
        basicFields.add("os");
        basicFields.add("os_version");
        basicFields.add("brand");
        basicFields.add("model");
        ReceiverUnregistrar.register(getApplication());
        initTime = System.currentTimeMillis();
        sdkInitialized = true;
    }

    public boolean isInitialized() {
        return sdkInitialized;
    }

    /** The server can switch the whole sdk off ("k_cgbl" = close). */
    public boolean isClosed() {
        try {
            return "close".equalsIgnoreCase(SpUtils.getDefaultInstance().getString("k_cgbl", ""));
        } catch (Exception e) {
            Logger2.logWarn(tag, "global config value is wrong");
            return false;
        }
    }

    public void setStatus(String status) {
        this.status = status;
        this.startTime = System.currentTimeMillis();
    }

    /** Ends the current request: storage is allowed again and the light sensor is released. */
    public void resetState() {
        status = null;
        AppUtils.unregisterSensorListener();
    }

    public void refreshSessionId() {
        lastSessionId = UUID.randomUUID().toString();
    }

    /** The signing part is native; without its library nothing can be signed. */
    public void initNative() throws NativeError {
        try {
            NativeLib.UyqbOaUeMm();
        } catch (Exception | LinkageError e) {
            throw new NativeError("native init failed: " + e.getMessage());
        }
    }

    /** 生成本地 xuid: a random id, kept until the server sends one. */
    public void generateUuid() throws NativeError {
        device.XuidManager.getInstance().setXuid(UUID.randomUUID().toString().replace("-", ""), true);
    }

    /** 生成 seed: the local random seed that stands in for a fingerprint until the server sends one. */
    public void generateSeed() throws NativeError {
        XuInfo info = device.XuidManager.getInstance().xuInfo;
        if (TextUtils.isEmpty(info.seed)) {
            info.setSeed(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    /** A ticket is signed natively for the referer. */
    public String createTicket(String referer) throws NativeError {
        try {
            return app.xuid.util.SignUtils.sign(referer, device.XuidManager.getInstance().xuInfo.getXuid().getBytes());
        } catch (app.error.JavaError e) {
            throw new NativeError(e.getMessage());
        }
    }
}

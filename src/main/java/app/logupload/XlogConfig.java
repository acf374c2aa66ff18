/*
 * Holds log-upload settings. Static fields choose the collector endpoint from the environment code
 * and the secure flag, and each instance gates uploads with a switch state and a backoff wait.
 * Before uploading, a caller asks shouldUpload. It refuses when the switch is "off"; otherwise it
 * recomputes nextUploadTime through updateNextTime whenever that value is zero or less, then
 * compares the clock with nextUploadTime plus intervalMs. prepareUpload zeroes nextUploadTime so
 * that the next check picks up the current backoffLevel. The static environment is shared by all
 * instances and is set through setEnvironment.
 */
package app.logupload;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.ProcessUtil;

import java.util.Random;

import logging.XlogManager;

public abstract class XlogConfig {
    /**
     * 上报开关对应的 header 名
     */
    public static String switchHeader = "x-a1-xlog-switch";
    /**
     * 开关状态，关闭，无法上报
     */
    public String switchState = "on";
    /**
     * Defaults to 1. getUploadUrl and getRealtimeUrl give 1, 4, 6 and 100 their own endpoints and
     * treat any other value the same as 1.
     */
    public static int environment = 1;
    /**
     * Holds the last value passed to setEnvironment, updated even when environment itself stays
     * pinned at 100.
     */
    public static int currentEnv;
    public long intervalMs;
    public long nextUploadTime = 0;
    public int backoffLevel;
    public static boolean secure = false;


    /**
     * Only the main process stores the value under "xlog_env", so other processes change just the
     * static fields. The stored value is the argument, not the effective environment.
     */
    public static void setEnvironment(Context context, int environment) {
        currentEnv = environment;
        // 手动指定的环境(100)不会被覆盖
        if (XlogConfig.environment != 100) {
            XlogConfig.environment = environment;
        }
        if (ProcessUtil.isMainProcess(context)) {
            LogStore.getInstance(context).putInt("xlog_env", environment);
        }
    }

    public void onInit() {
    }

    public boolean isEnabled() {
        return false;
    }

    public void onReport(XlogManager.LogEntry entry) {
    }

    public boolean shouldUpload() {
        if ("off".equals(switchState)) {
            return false;
        }
        // A value of zero or less means no wait has been computed yet. With backoffLevel 0,
        // updateNextTime leaves it at zero, so every call recomputes it.
        if (nextUploadTime <= 0) {
            updateNextTime();
        }
        final long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis >= nextUploadTime + intervalMs;
    }

    /**
     * Levels 1, 2 and 3 or more give 2, 4 and 8 minutes plus randomDelay. For example, level 2
     * with a 30 s delay gives 240000 + 30000 = 270000 ms. A negative level matches no branch and
     * leaves the value unchanged.
     */
    public void updateNextTime() {
        if (backoffLevel == 0) {
            nextUploadTime = 0;

        } else if (backoffLevel == 1) {
            nextUploadTime = 1000 * 60 * 2 + randomDelay();

        } else if (backoffLevel == 2) {
            nextUploadTime = 1000 * 60 * 4 + randomDelay();

        } else if (backoffLevel >= 3) {
            nextUploadTime = 1000 * 60 * 8 + randomDelay();
        }
    }

    public String getUploadUrl() {
        if (environment == 1) {
            if (secure) {
                return "https://logs.example/collector/xl/v2?v=v3";
            }else {
                return "http://logs.example/collector/xl/v2?v=v3";
            }
        } else if (environment == 4) {
            return "https://logs-test.example/collector/xl/v2?v=v3";
        } else if (environment == 100) {
            return "http://gateway-test.example/logs/collector/xy-xld/v1";
        } else if (environment == 6) {
            return "http://gateway-uat.example/logs/collector/xl/v2?v=v3";
        } else {
            if (secure) {
                return "https://logs.example/collector/xl/v2?v=v3";
            }else {
                return "http://logs.example/collector/xl/v2?v=v3";
            }
        }
    }

    /**
     * nextInt(900) yields 0..899, and % 899 folds 899 to 0, so the result is 0 to 898 whole
     * seconds in milliseconds; for example, 12 becomes 12000. The seed is the current millisecond,
     * so calls within the same millisecond return the same delay.
     */
    public long randomDelay() {
        Random r = new Random(System.currentTimeMillis());
        long random = r.nextInt(900);
        return (random % 899 * 1000);
    }

    public String getRealtimeUrl() {
        // The app's one server setting (see ApiService) points the upload at that server when set.
        String base = System.getProperty("dalravex.api.baseUrl");
        if (base != null) {
            return base + "/xrc/rt/v1?v=v3";
        }
        if (environment == 1) {
            if (secure) {
                return "https://logs.example/xrc/rt/v1?v=v3";
            }else {
                return "http://logs.example/xrc/rt/v1?v=v3";
            }

        } else if (environment == 4) {
            return "https://logs-test.example/xrc/rt/v1?v=v3";
        } else if (environment == 100) {
            return "https://logs-test.example/xrc/rt/v1?v=v3";
        } else if (environment == 6) {
            return "http://logs-uat.example/xrc/rt/v1?v=v3";
        } else {
            if (secure) {
                return "https://logs.example/xrc/rt/v1?v=v3";
            }else {
                return "http://logs.example/xrc/rt/v1?v=v3";
            }
        }
    }

    /**
     * Called before each upload: forces updateNextTime on the next shouldUpload call, so the wait
     * follows the backoffLevel this upload leaves.
     */
    public void prepareUpload() {
        nextUploadTime = 0;
    }
}

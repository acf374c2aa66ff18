/*
 * Static entry point backed by one shared InitReporter. init and report are delegated to it.
 * getXuid and getInstallId read from device.XuidManager, while getTicket generates through
 * xuid.XuidManager. getXuid only logs a warning when the manager is not initialised and still
 * looks up the info. getTicket instead returns fixed tokens for the uninitialised, closed-scene
 * and null-ticket cases.
 */
package com.ximalaya.xuid;

import app.error.NativeError;

import android.content.Context;
import android.text.TextUtils;

import app.xuid.util.Logger2;
import app.xuid.util.SpUtils;


import xuid.InitReporter;
import xuid.XuidManager;
import xuid.XuidService;

import java.util.Map;

/**
 * 第三方使用的对外api
 */
public class XUidSDK {

    /**
     * Declared as XuidService, but each method casts it to InitReporter to reach init, report and
     * tag.
     */
    public static final XuidService implementation = new InitReporter();

    /**
     * 初始化sdk
     */
    public static void init(Context context, InitOptions initOptions) {
        ((InitReporter) implementation).init(context, initOptions);
    }

    /**
     * 获取xuid
     */
    public static XuInfo getXuid(Context context) {
        InitReporter reporter = (InitReporter) implementation;
        // Only a warning; the lookup below still runs when not initialised.
        if (!XuidManager.getInstance().isInitialized()) {
            Logger2.logWarn(reporter.tag, "xuid has not been initialised");
        }
        return device.XuidManager.getInstance().resolveInfo(context);
    }

    /**
     * 获取xuid，不传 context
     */
    @Deprecated
    public static XuInfo getXuid() {
        InitReporter reporter = (InitReporter) implementation;
        if (!XuidManager.getInstance().isInitialized()) {
            Logger2.logWarn(reporter.tag, "xuid has not been initialised");
        }
        return device.XuidManager.getInstance().resolveInfo(null);
    }

    public static String getInstallId() {
        return device.XuidManager.getInstance().getInstallId();
    }

    /**
     *
     * @param referer 生成ticket的参数
     * @return ticket string
     */
    public static String getTicket(String referer) {
        InitReporter reporter = (InitReporter) implementation;
        String ticket = null;
        // A null referer is rejected before the initialisation check. An empty one passes and
        // skips the closed-scene scan.
        if (referer == null) {
            Logger2.logError(reporter.tag, "invalid ticket attr, can not be null");
            return null;
        }
        if (!XuidManager.getInstance().isInitialized()) {
            Logger2.logError(reporter.tag, "xuid stata is wrong");
            // Returns a fixed token rather than null when the manager is not initialised.
            return "TACZSdfUM5rGt7beKTx5YXPdHFXwY8YmwSJ0bv4zgbRXpNRFh4ivpj59QTKU-Y1IeNZb1-6sxOQuW8Y4z2CigE1br9RsVdjbG9zZSEwITAhYj1iZWZvcmUmcz1pbml0JnVpZD0w";
        }
        XuidManager manager = XuidManager.getInstance();
        // 参数中的 s= 值出现在已关闭的配置里时，不再生成ticket
        boolean ticketClosed = false;
        try {
            // The scan runs only when the referer contains '&' and the stored k_crtck config is
            // non-empty. For example, referer "a=1&s=pay" yields the part "s=pay" and the scene
            // "pay", and the ticket is closed if the config contains "pay" wrapped in double
            // quotes. The length check guarantees a non-empty value after "s=".
            if (!TextUtils.isEmpty(referer) && referer.contains("&")) {
                String closedConfig = SpUtils.getDefaultInstance().getString("k_crtck", "");
                if (!TextUtils.isEmpty(closedConfig)) {
                    String[] parts = referer.split("&");
                    if (parts != null && parts.length > 0) {
                        for (String part : parts) {
                            if (!TextUtils.isEmpty(part) && part.startsWith("s=") && part.length() >= 3) {
                                String scene = part.substring(2);
                                if (!TextUtils.isEmpty(scene) && closedConfig.contains("\"" + scene + "\"")) {
                                    ticketClosed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading or splitting the config is only logged, and generation
            // continues with the current ticketClosed value.
            Logger2.logWarn(manager.tag, "ticket config value is wrong");
        }
        if (ticketClosed) {
            Logger2.logWarn(reporter.tag, "xuid ticket is closed");
            return "TACZSIZWgP4Xg5JsY96rjV_fF2Kb0TPw8YZgQRnpD_FmqF5ctPSIFVI5S6TcR7onXT6TaMZFf_CgXXD7jILUvHcBWkiwb1jbG9zZSEwITAhYj10aWNrZXQmcz1jbG9zZSZ1aWQ9MA";
        }
        try {
            // A null from createTicket is replaced by a fixed token. A NativeError is logged and
            // leaves ticket null, so this method can still return null.
            ticket = XuidManager.getInstance().createTicket(referer);
            if (ticket == null) {
                ticket = "TACZRPyDQKFfzvXAcLxkv_Dqb09ctreNiI1WVLTByFGklCXfQRDGY6YfNvhArS9JAsWLkOg9kwPfc-Uni0n-RWKT5w8vNtjb20ueGltYWxheWEudGluZy5hbmRyb2lkITkuMS43OCExLjMuMTUhYj14dWlkJnM9ZXJyb3ImdWlkPTA";
            }
        } catch (NativeError e) {
            Logger2.logError(reporter.tag, e.getMessage());
        }
        return ticket;
    }

    public static void report(Map<String, String> params) {
        ((InitReporter) implementation).report(params);
    }
}

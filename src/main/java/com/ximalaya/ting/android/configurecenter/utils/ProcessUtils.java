/*
 * Determines the name of the current process and whether it is the app's main process.
 * getProcessName uses the platform call on Android P and later, and reflection on ActivityThread
 * before that. If either gives no name, it scans ActivityManager's running processes for the
 * current pid. isMainProcess compares that name with the process name from ApplicationInfo, or
 * with the package name when that is empty. Both methods return null when the answer can't be
 * found, so callers must handle null.
 */
package com.ximalaya.ting.android.configurecenter.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * Before Android P, a failed reflective lookup or a non-String result is printed and skipped,
     * and control falls through to the pid scan. That scan is the only path that uses context.
     */
    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            try {
                @SuppressLint("PrivateApi")
                Class<?> activityThread = Class.forName(
                    "android.app.ActivityThread", false, ProcessUtils.class.getClassLoader()
                );
                final Method methodOfInstance = activityThread.getDeclaredMethod("currentProcessName");
                methodOfInstance.setAccessible(true);
                final Object invokeResult = methodOfInstance.invoke(null);
                if (invokeResult instanceof String) {
                    return (String) invokeResult;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Returns the name of the entry whose pid matches this process. It returns null when the
        // activity service is missing, the list is null or empty, or no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
            if (runningAppProcessInfoList != null && !runningAppProcessInfoList.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a Boolean so that null can mean unknown: a null context, no expected name, or no
     * resolvable process name. For package "p", the default process "p" gives true and a
     * "p:remote" process gives false.
     */
    public static Boolean isMainProcess(Context context) {
        if (context == null) {
            return null;
        }

        String packageName = null;
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        if (applicationInfo != null) {
            packageName = applicationInfo.processName;
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        // 获取真正的进程名
        String processName = ProcessUtils.getProcessName(context);

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(processName)) {
            return packageName.equals(processName);
        }
        return null;
    }
}

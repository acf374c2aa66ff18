/*
 * Reports whether this app holds a runtime permission. A null context counts as not granted.
 */
package app.xuid.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查
 */
public abstract class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

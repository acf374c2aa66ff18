// Stand-in for the Xiaohongshu share SDK's tools (vendor SDK, not served): checks whether the
// Xiaohongshu app is installed; sharing is supported only when it is.
package com.lorvodex.xhssharesdk;

import android.content.Context;

public class XhsShareSdkTools {
    public static class SupportCheckResult {
        public final int checkResultCode;
        public final String errorMessage;

        public SupportCheckResult(int checkResultCode, String errorMessage) {
            this.checkResultCode = checkResultCode;
            this.errorMessage = errorMessage;
        }
    }

    public static boolean isXhsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xingin.xhs", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static SupportCheckResult isSupportShareNote(Context context) {
        return isXhsInstalled(context) ? new SupportCheckResult(0, null) : new SupportCheckResult(-1, "not installed");
    }
}

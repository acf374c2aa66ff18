/*
 * getProcessName matches this pid against the running app processes and returns the part after the
 * first colon. It returns "main" when there is no colon or no match, and "pkg:push" gives "push".
 * isNumeric accepts only non-empty strings made entirely of digits.
 */
package log.file;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * 进程名工具: the short name of this process ("main" for the main process, the part after ':'
 * otherwise) and the numeric check used for version segments.
 */
public class ProcessNames {

    public static String getProcessName(Context context) {
        String name = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                    break;
                }
            }
        }
        if (name == null || name.indexOf(':') < 0) {
            return "main";
        }
        return name.substring(name.indexOf(':') + 1);
    }

    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts digits of other scripts, not only 0 to 9.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}

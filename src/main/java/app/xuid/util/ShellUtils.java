/*
 * Runs shell commands and reads system state. runCommand and execShell start a shell, read its
 * stdout through readStream, and always end the process through FileUtils.destroyProcess in
 * finally. getSystemProperty reads android.os.SystemProperties by reflection, hasPermission asks
 * PackageManager, and normalizeMac reformats MAC strings. Failures are logged and turned into
 * fallback values instead of being thrown.
 */
package app.xuid.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.lang.reflect.Method;

public abstract class ShellUtils {

    public static final String SHELL_TAG = "OooOo00";

    /**
     * Result of runCommand. An exitCode of -1 with null output means the command could not be
     * started or read.
     */
    public static class ShellResult {
        public final int exitCode;
        public final String output;

        public ShellResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    /**
     * Runs the command in sh (su when root) and returns its exit code and trimmed stdout; exit code
     * -1 and no output if it can't be run.
     */
    public static ShellResult runCommand(String command, boolean root) {
        Process process = null;
        BufferedInputStream bips = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{root ? "su" : "sh", "-c", command});
            bips = new BufferedInputStream(process.getInputStream());
            // Stdout is read to its end before waitFor, so the process cannot stall on a full
            // output pipe while this thread waits. Stderr is never read.
            String output = readStream(bips);
            int exit = process.waitFor();
            return new ShellResult(exit, output == null ? null : output.trim());
        } catch (Exception e) {
            Logger2.logError(SHELL_TAG, e.getMessage());
            return new ShellResult(-1, null);
        } finally {
            FileUtils.closeQuietly(bips);
            FileUtils.destroyProcess(process);
        }
    }

    /**
     * Unlike runCommand, the command is written to the shell's stdin and ended with a newline. The
     * result mixes kinds: stdout on exit 0, the exit code as text otherwise (exit 2 gives "2"),
     * and "-1" if anything throws.
     */
    public static String execShell(String command) {
        Process process = null;
        BufferedOutputStream bops = null;
        BufferedInputStream bips = null;
        String result = "-1";

        try {
            process = Runtime.getRuntime().exec("sh");
            bops = new BufferedOutputStream(process.getOutputStream());
            bips = new BufferedInputStream(process.getInputStream());

            bops.write(command.getBytes());
            bops.write('\n');
            bops.flush();
            // Closing stdin gives the shell end-of-input, so it exits after this one command and
            // readStream can reach -1.
            bops.close();

            String output = readStream(bips);
            int exit = process.waitFor();
            result = (exit == 0) ? output : String.valueOf(exit);

        } catch (Exception e) {
            Logger2.logError(SHELL_TAG, e.getMessage());
        } finally {
            FileUtils.closeQuietly(bops);
            FileUtils.closeQuietly(bips);
            FileUtils.destroyProcess(process);
        }

        return result;
    }

    /**
     * SystemProperties is a hidden platform class, so its static get is reached by reflection. A
     * missing class or method, or any failure during the call, gives null.
     */
    public static String getSystemProperty(String key) {
        try {
            Object valObj = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class)
                    .invoke(null, key);

            return valObj != null ? (String) valObj : null;
        } catch (Exception e) {
            Logger2.logError(SHELL_TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Removes colons and lower-cases the rest: "AA:BB:CC:00:11:22" becomes "aabbcc001122". Null or
     * empty input gives an empty string.
     */
    public static String normalizeMac(String mac) {
        return (mac != null && !mac.isEmpty()) ? mac.replaceAll(":", "").toLowerCase() : "";
    }

    /**
     * Checks the permission for the app's own package. Any Throwable along the way gives false
     * instead of an exception.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {

        int result = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            result = packageManager.checkPermission(permission, context.getPackageName());
        } catch (Throwable e) {
            Logger2.logError(SHELL_TAG, e.getMessage());
            return false;
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static volatile Method cachedGetMethod = null;

    /**
     * Each chunk is decoded on its own with the default charset. An exception keeps whatever was
     * read before it. Reading continues until the stream returns -1.
     */
    public static String readStream(BufferedInputStream bis) {
        // Gives an empty string, never null, when nothing is read, and does not close the stream.
        byte[] buff = new byte[512];
        StringBuilder res = new StringBuilder();
        try {
            int temp;
            // reads until the end of the stream
            do {
                temp = bis.read(buff);
                if (temp > 0) {
                    res.append(new String(buff, 0, temp));
                }
            } while (temp != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.toString();
    }
}

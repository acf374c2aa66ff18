/*
 * Collects app and platform facts as strings for the collector framework: initKeys lists twelve
 * keys, and registerCallables maps each one to a lambda that reads PackageManager, Build or a
 * constant. The base constructor calls both, so the key list and the callables stay in step, and
 * getElements later runs a callable only when the shared params hold no value for its key. Most
 * lookups catch failures and fall back to "", "-1" or the saved value instead of throwing. Install
 * time is backed by a saved preference, so a missing or invalid system timestamp still yields a
 * stable value.
 */
package device;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import app.xuid.util.SignUtils;
import app.xuid.util.SpUtils;

public class AppInfoCollector extends ElementCollector {

    @Override
    public void initKeys() {
        // Cleared first so a repeated call rebuilds the list instead of appending duplicate keys.
        keys.clear();
        keys.add("pkg_name");
        keys.add("app_name");
        keys.add("app_version");
        keys.add("build_version");
        keys.add("install_time");
        keys.add("update_time");
        keys.add("os");
        keys.add("os_version");
        keys.add("api_version");
        keys.add("sdk_version");
        keys.add("so_version");
        keys.add("sign");
    }

    @Override
    public void registerCallables(Application app) {
        // The lambdas capture app and run later inside fetchElement, so each value is read when it
        // is fetched, not when it is registered; clearing first lets a second call replace every
        // entry.
        callables.clear();
        callables.put("pkg_name", () -> getPkgName(app));
        callables.put("app_name", () -> getAppName(app));
        callables.put("app_version", () -> getAppVersion(app));
        callables.put("build_version", () -> getBuildVersion(app));
        callables.put("install_time", () -> getInstallTime(app));
        callables.put("update_time", () -> getUpdateTime(app));
        callables.put("os", this::getOs);
        callables.put("os_version", this::getOsVersion);
        callables.put("api_version", this::getApiVersion);
        callables.put("sdk_version", this::getSdkVersion);
        callables.put("so_version", this::getSoVersion);
        callables.put("sign", () -> getSignature(app));
    }

    /**
     * From API 28 on, the signers come from SigningInfo: the APK contents signers when there are
     * several, otherwise the signing certificate history. The result is the MD5 hex of the first
     * signature's bytes. It is "" when no signature exists or anything throws, and null only when
     * an older platform returns no PackageInfo.
     */
    public final String getSignature(Application app) {
        try {
            PackageManager pm = app.getPackageManager();
            String packageName = app.getPackageName();
            Signature[] signs = null;
            Signature sig;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pi != null) {
                    SigningInfo signingInfo = pi.signingInfo;
                    signs = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                }
            } else {
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (pi == null) {
                    return null;
                }
                signs = pi.signatures;
            }
            // An empty signer array gives "", unlike the pre-P null PackageInfo case above, which
            // returns null.
            if (signs == null || signs.length == 0) {
                return "";
            }
            sig = signs[0];
            byte[] data = sig.toByteArray();
            return SignUtils.md5Hex(data);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Accepts only a 13-character string, which fits epoch milliseconds, that parses as a positive
     * long not later than now. A 10-digit seconds value such as 1234567890 fails the length check.
     * Non-numeric input is logged and rejected.
     */
    public final boolean isValidTimestamp(String ms) {
        if (!TextUtils.isEmpty(ms) && ms.length() == 13) {
            try {
                long mss = Long.parseLong(ms);
                return mss > 0 && mss <= System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final String getOs() {
        return "android";
    }

    /**
     * Order of preference: the saved "local_install_time", then the package's lastUpdateTime, then
     * the current time. Whichever wins after the saved value is written back, so later calls keep
     * returning the same value.
     */
    public final String getLocalInstallTime(Application app) {
        String localInstallTime = SpUtils.getDefaultInstance().getString("local_install_time", "");
        if (isValidTimestamp(localInstallTime)) {
            return localInstallTime;
        }
        String lastUpdateTime = "";
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
            // lastUpdateTime stands in for the install time here; it stays "" if the package
            // lookup fails.
            lastUpdateTime = String.valueOf(pi.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (isValidTimestamp(lastUpdateTime)) {
            SpUtils.getDefaultInstance().putString2("local_install_time", lastUpdateTime);
            return lastUpdateTime;
        }
        // This is the last resort. Saving it keeps the value stable across calls and restarts.
        String now = String.valueOf(System.currentTimeMillis());
        SpUtils.getDefaultInstance().putString2("local_install_time", now);
        return now;
    }

    public final String getApiVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public final String getPkgName(Application app) {
        return app.getPackageName();
    }

    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the application's label, or "" when the package info is null or the package is not
     * found.
     */
    public final String getAppName(Application app) {
        String packageName = app.getPackageName();
        String appName = "";
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi == null) {
                return "";
            }
            CharSequence appLabel = pi.applicationInfo.loadLabel(pm);
            appName = appLabel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * The value comes from the native library. If the library or method cannot be linked, the
     * LinkageError is caught in fetchElement and the element becomes "".
     */
    public final String getSoVersion() {
        return com.ximalaya.xuid.nativelib.NativeLib.UyqbOaUeMm();
    }

    /**
     * Uses the int versionCode as a string, with "-1" when the package info is null or not found.
     */
    public final String getBuildVersion(Application app) {
        String packageName = app.getPackageName();
        String versionCode = "-1";
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi == null) {
                return "-1";
            }
            versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * A fixed string built into this class, independent of the host package.
     */
    public final String getSdkVersion() {
        return "1.3.29";
    }

    /**
     * Returns the package's versionName, or "" when the package info is null or the package is not
     * found.
     */
    public final String getAppVersion(Application app) {
        String packageName = app.getPackageName();
        String versionName = "";
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi == null) {
                return "";
            }
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * A valid firstInstallTime overwrites "local_install_time", so the local fallback always
     * matches the system value once one has been seen. Otherwise getLocalInstallTime supplies a
     * stored or derived value. Any exception yields "".
     */
    public final String getInstallTime(Application app) {
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(app.getPackageName(), 0);
            String origininstallTime = String.valueOf(pkgInfo.firstInstallTime);
            if (isValidTimestamp(origininstallTime)) {
                SpUtils.getDefaultInstance().putString2("local_install_time", origininstallTime);
                return origininstallTime;
            } else {
                return getLocalInstallTime(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns lastUpdateTime without the timestamp check applied to install time; "" only when the
     * package is not found.
     */
    public final String getUpdateTime(Application app) {
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(app.getPackageName(), 0);
            return String.valueOf(pkgInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}

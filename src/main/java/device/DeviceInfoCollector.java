/*
 * Collects device identifiers and hardware facts as strings under fixed key names for the
 * collector base class. initKeys fills the inherited key list, and registerCallables maps each key
 * to a deferred Callable that captures the Application, so nothing is read until a callable runs.
 * Almost every getter turns failure or absence into an empty string, -1 or null instead of
 * throwing, and several try a chain of sources in order, such as telephony APIs before reflection,
 * or four MAC address sources each checked by isValidMac. The CPU core count is computed once and
 * cached in cpuCount, and the frequency and model readers reuse it.
 */
package device;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ximalaya.xuid.IOptionProvider;

import app.net.AppUtils;
import app.xuid.util.FileUtils;
import app.xuid.util.Logger2;
import app.xuid.util.PermissionUtils;
import app.xuid.util.ShellUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DeviceInfoCollector extends ElementCollector {
    public static final String TAG              = "OooO0o";
    // -2 means the core count has not been computed yet
    public              int    cpuCount                        = -2;

    // accepts the "cpuN" directories
    public final FileFilter cpuDirFilter = new FileFilter() {
        // Accepts a name only if every character after the "cpu" prefix is a digit, so "cpu0" and
        // "cpu12" pass while "cpufreq" and "cpuidle" fail. A bare "cpu" also passes because the
        // digit loop runs zero times.
        @Override
        public boolean accept(File file) {
            try {
                String name = file.getName();
                if (name.startsWith("cpu")) {
                    for (int i = 3; i < name.length(); i++) {
                        if (!Character.isDigit(name.charAt(i))) {
                            return false;
                        }
                    }
                    return true;
                }
            } catch (Throwable e) {
                Logger2.logError(TAG, e.getMessage());
            }
            return false;
        }
    };

    /**
     * 获取手机的设备标志
     *
     * @return 获取到了返回String, 没有获取到返回 ""
     */
    private String readAndroidId(Application application) {
        // Returns the provider's value when it is non-empty and falls back to the secure setting
        // only otherwise. When storage is not allowed, neither source is touched and the result is
        // "".
        if (XuidManager.getInstance().isStorageAllowed()) {
            IOptionProvider optionProvider = XuidManager.getInstance().optionProvider;
            String androidId = optionProvider != null ? optionProvider.getAndroidId() : null;
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            String secureAndroidId = Settings.Secure.getString(application.getContentResolver(), "android_id");
            return secureAndroidId != null ? secureAndroidId : "";
        }
        return "";
    }

    /**
     * 获取手机物理尺寸
     *
     * @return "5.5"
     */
    private String getScreenInches(Application application) {
        // Divides the real pixel size by the dots per inch on each axis to get inches, then takes
        // the diagonal. Example: 1080x1920 at 400 dpi gives 2.7 and 4.8, and sqrt(7.29 + 23.04) ≈
        // 5.507, which rounds half up to one decimal as 5.5.
        try {
            Point point = new Point();
            WindowManager windowManager = (WindowManager) application.getSystemService("window");
            if (windowManager == null) {
                return "";
            }
            windowManager.getDefaultDisplay().getRealSize(point);
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            return String.valueOf(BigDecimal.valueOf(Math.sqrt(Math.pow(point.x / displayMetrics.xdpi, 2.0d) + Math.pow(point.y / displayMetrics.ydpi, 2.0d))).setScale(1, 4).doubleValue());
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Build.getSerial is used only when READ_PHONE_STATE is granted, otherwise Build.SERIAL. An
     * empty result falls back to the ro.serialno property. A throw from either call is caught and
     * yields "".
     */
    private String getSerialNumber(Application application) {
        try {
            String hardwareSerial = PermissionUtils.hasPermission(application, "android.permission.READ_PHONE_STATE") ? Build.getSerial() : Build.SERIAL;
            if (TextUtils.isEmpty(hardwareSerial)) {
                hardwareSerial = getSystemProperty("ro.serialno");
            }
            if (TextUtils.isEmpty(hardwareSerial)) {
                hardwareSerial = "";
            }
            return hardwareSerial;
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * 获取手机分辨率
     *
     * @return "1920x1080"
     */
    private String getResolution(Application application) {
        // Width comes first, then height, both from the display's real size. If no WindowManager
        // is available, both are -1 and the result is "-1x-1".
        return String.format(Locale.getDefault(), "%dx%d", Integer.valueOf(getScreenWidth(application)), Integer.valueOf(getScreenHeight(application)));
    }

    private String getSensorCount(Application application) {
        try {
            SensorManager sensorManager = (SensorManager) application.getSystemService("sensor");
            if (sensorManager != null) {
                // -1 is Sensor.TYPE_ALL, so every sensor of every type is counted.
                List<Sensor> sensorList = sensorManager.getSensorList(-1);
                if (sensorList != null) {
                    return String.valueOf(sensorList.size());
                }
            }
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
        }
        return "";
    }

    private String getAdvertisingId(Application application) {
        try {
            // A null identifier and any exception both become "", so the "google_id" key always
            // gets a string.
            String advertisingId = AppUtils.getAdvertisingId(application);
            if (advertisingId == null) {
                return "";
            }
            return advertisingId;
        } catch (Exception e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        }
    }

    public final String getBrand() {
        try {
            String str = Build.BRAND;
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public final int countCpuDirs() {
        try {
            // listFiles returns null when the directory cannot be listed, and the resulting
            // NullPointerException is caught here to give 0.
            return new File("/sys/devices/system/cpu/").listFiles(this.cpuDirFilter).length;
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return 0;
        }
    }

    public final int getScreenWidth(Application application) {
        // Returns -1 when the window service is missing. Unlike the string getters, this method
        // does not catch exceptions.
        WindowManager windowManager = (WindowManager) application.getSystemService("window");
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public final String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Its get
            // method is static, so the receiver passed to invoke is ignored. Any failure along the
            // way, including a missing class or method, yields "".
            Class<?> cls = Context.class.getClassLoader().loadClass("android.os.SystemProperties");
            Method declaredMethod = cls.getMethod("get", String.class);
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(cls, key);
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        }
    }

    public final String getSupportedAbis() {
        try {
            StringBuilder sb = new StringBuilder();
            // Joins the ABIs in the platform's preference order with commas and no spaces, e.g.
            // "arm64-v8a,armeabi-v7a,armeabi".
            for (String str : Build.SUPPORTED_ABIS) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(str);
            }
            String abis = sb.toString();
            if (abis == null) {
                return "";
            }
            return abis;
        } catch (Exception e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        }
    }

    public final String getCpuFreq() {
        // Gives -1 when no frequency could be found.
        return String.valueOf(getMaxCpuFreq());
    }

    public final String getCpuCoreCount() {
        // Gives "-1" or "0" when getCpuCount could not determine a count.
        return String.valueOf(getCpuCount());
    }

    public final String getCpuInfo() {
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            // Runs cat as a child process instead of opening the file directly. The finally block
            // both closes the reader and destroys the process, so no child is left running on any
            // path.
            process = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo").start();
            StringBuilder sb = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            // reads up to the end of the output or the first empty line
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                // The empty line that ends the first block is appended as nothing and stops the
                // loop, so for lines "a", "b", "" the text is "a\nb\n" before lowercasing.
                if (TextUtils.isEmpty(readLine)) {
                    break;
                }
                sb.append("\n");
            }
            return sb.toString().toLowerCase();
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        } finally {
            FileUtils.closeQuietly(bufferedReader);
            FileUtils.destroyProcess(process);
        }
    }

    public final int getMaxCpuFreq() {
        // -1 stands for no frequency found. Values read from sysfs are in kHz, and the fallback
        // below multiplies MHz by 1000 to use the same unit.
        int maxFreq = -1;
        try {
            // If getCpuCount returned -1 or 0, this loop does not run and only the /proc/cpuinfo
            // fallback is tried.
            for (int cpu = 0; cpu < getCpuCount(); cpu++) {
                File file = new File("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
                if (file.exists()) {
                    byte[] buffer = new byte[128];
                    // If a file exists but cannot be opened, the exception leaves through the
                    // outer catch, and the whole method returns -1 without trying the fallback.
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        fileInputStream.read(buffer);
                        int length = 0;
                        // Counts the leading ASCII digits, so "1800000\n" parses as 1800000. A
                        // file with no leading digit gives an empty string, and the
                        // NumberFormatException skips that core.
                        while (Character.isDigit(buffer[length]) && length < 128) {
                            length++;
                        }
                        int parseInt = Integer.parseInt(new String(buffer, 0, length));
                        if (parseInt > maxFreq) {
                            maxFreq = parseInt;
                        }
                    } catch (NumberFormatException e) {
                        Logger2.logError(TAG, e.getMessage());
                    } finally {
                        FileUtils.closeQuietly(fileInputStream);
                    }
                }
            }
            // falls back to the "cpu MHz" line of /proc/cpuinfo
            if (maxFreq == -1) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream("/proc/cpuinfo");
                    int mhz = -1;
                    byte[] buffer = new byte[1024];
                    try {
                        int read = fileInputStream.read(buffer);
                        search:
                        for (int i = 0; i < read; i++) {
                            byte b = buffer[i];
                            // A line starts at offset 0 or just after a newline byte (10), and i
                            // is advanced past the newline before matching.
                            if (b == 10 || i == 0) {
                                if (b == 10) {
                                    i++;
                                }
                                for (int j = i; j < read; j++) {
                                    int offset = j - i;
                                    // Compares bytes with "cpu MHz" one character at a time.
                                    // Reaching offset 6 means all seven characters matched, and
                                    // parsing continues from there.
                                    if (buffer[j] != "cpu MHz".charAt(offset)) {
                                        break;
                                    }
                                    if (offset == 6) {
                                        // Example: for "cpu MHz\t\t: 1800.000" this gives 1800,
                                        // and after the multiplication below the result is 1800000
                                        // kHz.
                                        mhz = parseCpuMhz(buffer, j);
                                        break search;
                                    }
                                }
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Logger2.logError(TAG, e.getMessage());
                    }
                    // When the line is absent, mhz stays -1 and freq is -1000, which is never
                    // greater than -1, so the result remains -1.
                    int freq = mhz * 1000;
                    if (freq > maxFreq) {
                        maxFreq = freq;
                    }
                } finally {
                    FileUtils.closeQuietly(fileInputStream);
                }
            }
            return maxFreq;
        } catch (IOException e) {
            Logger2.logError(TAG, e.getMessage());
            return -1;
        }
    }

    public final String getCpuVendor() {
        return "";
    }

    public final String getDeviceId(Application application) {
        String str = null;
        // Below API 29 the public getDeviceId is tried first, and a missing permission throws and
        // is ignored. On API 29 and above, only the reflective slot lookup runs.
        if (Build.VERSION.SDK_INT < 29) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
                if (telephonyManager != null) {
                    str = telephonyManager.getDeviceId();
                }
            } catch (Exception ignored) {
            }
        }
        if (str == null) {
            // The fallback asks for slot 1.
            str = getImeiBySlot(application, 1);
        }
        return str == null ? "" : str;
    }

    public final String getHardware() {
        String str = Build.HARDWARE;
        return str == null ? "" : str;
    }

    public final String getImei2(Application application) {
        String str = null;
        if (Build.VERSION.SDK_INT < 29) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
                if (telephonyManager != null) {
                    // Reads the IMEI of slot 1 directly, and it falls back to the same reflective
                    // slot-1 lookup as getDeviceId.
                    str = telephonyManager.getImei(1);
                }
            } catch (Exception ignored) {
            }
        }
        if (str == null) {
            str = getImeiBySlot(application, 1);
        }
        return str == null ? "" : str;
    }

    public final String getManufacturer() {
        try {
            String str = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public final String getMeid(Application application) {
        String str = "";
        // Only tried below API 29. On newer releases, and whenever the value is null or reading
        // fails, the result is "".
        if (Build.VERSION.SDK_INT < 29) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
                if (telephonyManager != null) {
                    String meid = telephonyManager.getMeid();
                    if (meid != null) {
                        return meid;
                    }
                }
            } catch (Exception ignored) {
                Logger2.logError(TAG, "get imei failed");
            }
        }
        return str;
    }

    public final int getCpuCount() {
        // -2 means not yet computed. Any other value, including -1 or 0 from a failed attempt, is
        // returned as is, so failures are not retried.
        int cached = this.cpuCount;
        if (cached != -2) {
            return cached;
        }
        int count;
        try {
            // Tries the possible mask, then the present mask, and only then counts cpuN
            // directories. Each range reader returns -1 to move on to the next source.
            count = readCpuRange("/sys/devices/system/cpu/possible");
            if (count == -1) {
                count = readCpuRange("/sys/devices/system/cpu/present");
            }
            if (count == -1) {
                count = countCpuDirs();
            }
        } catch (SecurityException | NullPointerException e) {
            Logger2.logError(TAG, e.getMessage());
            count = -1;
        }
        this.cpuCount = count;
        return count;
    }

    public final String getMacAddress(Application application) {
        String str;
        try {
            // Called with no exclusions, so any valid address from the first source that yields
            // one is returned. Null and exceptions both become "".
            str = getWifiMac(application);
        } catch (Exception ignored) {
            str = null;
        }
        return str == null ? "" : str;
    }

    public final String getModel() {
        try {
            String str = Build.MODEL;
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public final String getImsi(Application application) {
        String str = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
            if (telephonyManager != null) {
                // The public subscriber ID is tried first, and a SecurityException without
                // permission leaves str null.
                str = telephonyManager.getSubscriberId();
            }
        } catch (Exception ignored) {
        }
        if (str == null) {
            // subscription id of the SIM in slot 0, read through reflection
            int subscriptionId = -1;
            try {
                Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
                // The default data subscription ID is fetched and then discarded. The ID actually
                // used comes from the active subscription in slot 0.
                Method declaredMethod = cls.getDeclaredMethod("getDefaultDataSubscriptionId", new Class[0]);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(cls, new Object[0]);
                Method fromMethod = cls.getDeclaredMethod("from", Context.class);
                fromMethod.setAccessible(true);
                Object subscriptionManager = fromMethod.invoke(cls, application);
                Method slotMethod = cls.getDeclaredMethod("getActiveSubscriptionInfoForSimSlotIndex", Integer.TYPE);
                slotMethod.setAccessible(true);
                Object subscriptionInfo = slotMethod.invoke(subscriptionManager, 0);
                Class<?> infoClass = Class.forName("android.telephony.SubscriptionInfo");
                if (subscriptionInfo != null) {
                    Method method = infoClass.getMethod("getSubscriptionId", new Class[0]);
                    method.setAccessible(true);
                    // Stays -1 when slot 0 has no active subscription or any reflective step
                    // throws, and in that case the second lookup is skipped.
                    subscriptionId = ((Integer) method.invoke(subscriptionInfo, new Object[0])).intValue();
                }
            } catch (Exception ignored) {
                subscriptionId = -1;
            }
            if (subscriptionId != -1) {
                Object systemService = application.getSystemService("phone");
                try {
                    // Calls the per-subscription getSubscriberId(int) through reflection with the
                    // ID found above.
                    str = (String) Class.forName("android.telephony.TelephonyManager").getMethod("getSubscriberId", Integer.TYPE).invoke(systemService, new Object[]{subscriptionId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str == null ? "" : str;
    }

    public final String getSensors() {
        return "";
    }

    public final String getIccid(Application application) {
        String str = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
            if (telephonyManager != null) {
                str = telephonyManager.getSimSerialNumber();
            }
        } catch (Exception ignored) {
            Logger2.logError(TAG, "get imei failed");
        }
        // This fallback runs only with READ_PHONE_STATE. It scans the active subscriptions and
        // stops at the first non-empty ICCID. A null list throws inside the try and leaves str as
        // it was.
        if (str == null && PermissionUtils.hasPermission(application, "android.permission.READ_PHONE_STATE")) {
            try {
                Iterator<SubscriptionInfo> it = SubscriptionManager.from(application).getActiveSubscriptionInfoList().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    str = it.next().getIccId();
                    if (!TextUtils.isEmpty(str)) {
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return str == null ? "" : str;
    }

    public final String getScreenSpec(Application application) {
        // Produces width, height, density, xdpi and ydpi joined by commas, with six decimals for
        // the floats, e.g. "1080,1920,3.000000,480.000000,480.000000" in an English locale.
        return String.format(Locale.getDefault(), "%d,%d,%f,%f,%f", Integer.valueOf(getScreenWidth(application)), Integer.valueOf(getScreenHeight(application)), Float.valueOf(Resources.getSystem().getDisplayMetrics().density), Float.valueOf(Resources.getSystem().getDisplayMetrics().xdpi), Float.valueOf(Resources.getSystem().getDisplayMetrics().ydpi));
    }

    @Override
    public void initKeys() {
        // Clearing first lets the method run more than once without duplicate keys. Every name
        // here must match a key in registerCallables for a value to be produced.
        this.keys.clear();
        this.keys.add("android_id");
        this.keys.add("serial_no");
        this.keys.add("google_id");
        this.keys.add("imei");
        this.keys.add("imei2");
        this.keys.add("imsi");
        this.keys.add("meid");
        this.keys.add("mac");
        this.keys.add("iccid");
        this.keys.add("brand");
        this.keys.add("model");
        this.keys.add("manufacturer");
        this.keys.add("screen_size");
        this.keys.add("screen_scale");
        this.keys.add("resolution");
        this.keys.add("hardware");
        this.keys.add("sensors");
        this.keys.add("sensor_count");
        this.keys.add("cpu_model");
        this.keys.add("cpu_abi");
        this.keys.add("cpu_info");
        this.keys.add("cpu_vendor");
        this.keys.add("cpu_core");
        this.keys.add("cpu_freq");
    }

    @Override
    public void registerCallables(final Application application) {
        // The lambdas only capture the Application, so registering is cheap and each reader runs
        // when its callable is invoked. Note that "screen_size" maps to getScreenSpec and
        // "screen_scale" to the diagonal in inches.
        this.callables.clear();
        this.callables.put("android_id", (Callable<String>) () -> readAndroidId(application));
        this.callables.put("serial_no", (Callable<String>) () -> getSerialNumber(application));
        this.callables.put("google_id", (Callable<String>) () -> getAdvertisingId(application));
        this.callables.put("imei", (Callable<String>) () -> getDeviceId(application));
        this.callables.put("imei2", (Callable<String>) () -> getImei2(application));
        this.callables.put("meid", (Callable<String>) () -> getMeid(application));
        this.callables.put("imsi", (Callable<String>) () -> getImsi(application));
        this.callables.put("mac", (Callable<String>) () -> getMacAddress(application));
        this.callables.put("iccid", (Callable<String>) () -> getIccid(application));
        this.callables.put("brand", (Callable<String>) this::getBrand);
        this.callables.put("model", (Callable<String>) this::getModel);
        this.callables.put("manufacturer", (Callable<String>) this::getManufacturer);
        this.callables.put("screen_size", (Callable<String>) () -> getScreenSpec(application));
        this.callables.put("screen_scale", (Callable<String>) () -> getScreenInches(application));
        this.callables.put("resolution", (Callable<String>) () -> getResolution(application));
        this.callables.put("hardware", (Callable<String>) this::getHardware);
        this.callables.put("sensors", (Callable<String>) this::getSensors);
        this.callables.put("sensor_count", (Callable<String>) () -> getSensorCount(application));
        this.callables.put("cpu_model", (Callable<String>) this::getCpuModel);
        this.callables.put("cpu_abi", (Callable<String>) this::getSupportedAbis);
        this.callables.put("cpu_info", (Callable<String>) this::getCpuInfo);
        this.callables.put("cpu_vendor", (Callable<String>) this::getCpuVendor);
        this.callables.put("cpu_core", (Callable<String>) this::getCpuCoreCount);
        this.callables.put("cpu_freq", (Callable<String>) this::getCpuFreq);
    }

    public final String getCpuModel() {
        StringBuilder sb = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            // first line of /proc/cpuinfo without its first two words
            String[] split = bufferedReader.readLine().split("\\s+");
            for (int i = 2; i < split.length; i++) {
                sb.append(split[i]);
                sb.append(";");
            }
            return sb.toString() + "," + getCpuCount() + "," + getMaxCpuFreq();
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return "";
        } finally {
            FileUtils.closeQuietly(bufferedReader);
            FileUtils.closeQuietly(fileReader);
        }
    }

    public final int readCpuRange(String path) {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(path);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            // Only the first line is read. A missing or unreadable file gives -1, so getCpuCount
            // moves on to its next source.
            return parseCpuRangeMax(bufferedReader.readLine());
        } catch (IOException e) {
            Logger2.logError(TAG, e.getMessage());
            return -1;
        } finally {
            FileUtils.closeQuietly(bufferedReader);
            FileUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Turns a range such as "0-7" into a count (8).
     */
    public final int parseCpuRangeMax(String line) {
        try {
            // Only the single-range form "0-N" is accepted. Other forms, such as "0" or "0-3,5-7",
            // and a null line give -1. A number too large for an int throws and yields 0, which
            // getCpuCount does not treat as a reason to try another source.
            if (TextUtils.isEmpty(line) || !line.matches("0-[\\d]+$")) {
                return -1;
            }
            return Integer.valueOf(line.substring(2)).intValue() + 1;
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
            return 0;
        }
    }

    /**
     * Parses the first number found from {@code start} on, before the end of the line.
     */
    public final int parseCpuMhz(byte[] buffer, int start) {
        try {
            // Scans from start to the first digit and gives up with -1 on a newline. Only the
            // integer part is kept, because the run of digits stops at the decimal point.
            for (int i = start; i < buffer.length; i++) {
                byte b = buffer[i];
                if (b == 10) {
                    return -1;
                }
                if (Character.isDigit(b)) {
                    int end = i + 1;
                    while (end < buffer.length && Character.isDigit(buffer[end])) {
                        end++;
                    }
                    // The four-argument constructor with a high byte of 0 maps each byte to the
                    // char of the same value, so ASCII digits convert directly.
                    return Integer.parseInt(new String(buffer, 0, i, end - i));
                }
            }
        } catch (Throwable e) {
            Logger2.logError(TAG, e.getMessage());
        }
        return -1;
    }

    public final String getImeiBySlot(Application application, int slot) {
        // Only slots 0 and 1 are accepted; any other value returns null without a lookup.
        if (slot != 0 && slot != 1) {
            return null;
        }
        Object systemService = application.getSystemService("phone");
        try {
            // Calls TelephonyManager.getImei(int) through reflection. Any failure, including a
            // missing method or a permission error, returns null.
            return (String) Class.forName("android.telephony.TelephonyManager").getMethod("getImei", Integer.TYPE).invoke(systemService, Integer.valueOf(slot));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the wlan0 interface, the interface of the first IPv4 address, WifiInfo and
     * finally the shell, returning the first address that is valid and not excluded.
     */
    public final String getWifiMac(Application application, String... excluded) {
        // The all-zero placeholder that each source starts from is rejected by isValidMac, so a
        // source that finds nothing passes control to the next one.
        String wlanMac = "02:00:00:00:00:00";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface != null && networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress != null && hardwareAddress.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : hardwareAddress) {
                            // Formatting a Byte as %02x prints it unsigned, so -1 becomes "ff".
                            // The trailing colon is cut off after the loop, giving
                            // "aa:bb:cc:dd:ee:ff".
                            sb.append(String.format("%02x:", Byte.valueOf(b)));
                        }
                        wlanMac = sb.substring(0, sb.length() - 1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wlanMac = "02:00:00:00:00:00";
        }
        if (isValidMac(wlanMac, excluded)) {
            return wlanMac;
        }
        String addressMac = "02:00:00:00:00:00";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress inetAddress = null;
            // first non-loopback IPv4 address of an interface that is up
            search:
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface.isUp()) {
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress candidate = inetAddresses.nextElement();
                        // 58 is the ASCII colon, so textual IPv6 addresses and loopback addresses
                        // are skipped, and the first remaining address of an interface that is up
                        // is used.
                        if (!(candidate.isLoopbackAddress() || candidate.getHostAddress().indexOf(58) >= 0)) {
                            inetAddress = candidate;
                            break search;
                        }
                    }
                }
            }
            if (inetAddress != null) {
                NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(inetAddress);
                if (byInetAddress != null) {
                    byte[] hardwareAddress = byInetAddress.getHardwareAddress();
                    if (hardwareAddress != null && hardwareAddress.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : hardwareAddress) {
                            sb.append(String.format("%02x:", Byte.valueOf(b)));
                        }
                        addressMac = sb.substring(0, sb.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isValidMac(addressMac, excluded)) {
            return addressMac;
        }
        String wifiMac = "02:00:00:00:00:00";
        try {
            // The WifiInfo source is consulted only when ACCESS_WIFI_STATE is granted, and an
            // empty value is mapped back to the placeholder.
            if (PermissionUtils.hasPermission(application, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
                if (connectionInfo != null) {
                    wifiMac = connectionInfo.getMacAddress();
                    if (TextUtils.isEmpty(wifiMac)) {
                        wifiMac = "02:00:00:00:00:00";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wifiMac = "02:00:00:00:00:00";
        }
        if (isValidMac(wifiMac, excluded)) {
            return wifiMac;
        }
        String shellMac = "02:00:00:00:00:00";
        ShellUtils.ShellResult result = ShellUtils.runCommand("getprop wifi.interface", false);
        if (result.exitCode == 0 && result.output != null) {
            // The interface name printed by getprop is inserted into the sysfs path, and that
            // file's contents become the candidate address.
            ShellUtils.ShellResult addressResult = ShellUtils.runCommand("cat /sys/class/net/" + result.output + "/address", false);
            if (addressResult.exitCode == 0 && addressResult.output != null && addressResult.output.length() > 0) {
                shellMac = addressResult.output;
            }
        }
        if (isValidMac(shellMac, excluded)) {
            return shellMac;
        }
        // Null means none of the four sources gave an address that is valid and not excluded.
        return null;
    }

    public final boolean isValidMac(String mac, String... excluded) {
        // Empty strings and the all-zero placeholder are never valid, whatever the exclusions.
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            return false;
        }
        if (excluded == null || excluded.length == 0) {
            return true;
        }
        for (String other : excluded) {
            // Exclusions match exactly and case-sensitively, so "AA:BB:..." does not exclude
            // "aa:bb:...". Null entries are ignored.
            if (other != null && other.equals(mac)) {
                return false;
            }
        }
        return true;
    }

    public final int getScreenHeight(Application application) {
        // Mirrors getScreenWidth and returns the y extent of the real size, or -1 without a window
        // service.
        WindowManager windowManager = (WindowManager) application.getSystemService("window");
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }
}

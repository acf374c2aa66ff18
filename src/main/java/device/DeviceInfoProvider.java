/*
 * Collects device state (memory, disk, battery, audio, SIM, locale, clock, hostname and names) as
 * strings keyed by fixed names. initKeys fills the inherited keys list in order, and
 * registerCallables maps each name to a supplier; getters that need an Application capture it in a
 * lambda. Most getters catch their own failures, log them through Logger2 and fall back to "" or
 * 0, so one failing value does not stop the others. Battery power, state, temperature and light
 * are read from static fields of ReceiverUnregistrar and LightSensorListener.
 */
package device;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.xuid.util.FileUtils;
import app.xuid.util.Logger2;
import app.xuid.util.SystemPropertyUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.TimeZone;

public class DeviceInfoProvider extends ElementCollector {
    /**
     * Returns the numeric SIM state code from TelephonyManager as text; a missing service or any
     * exception yields "".
     */
    private String getSimState(Application application) {
        try {
            TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return String.valueOf(tm.getSimState());
            }

        } catch (Exception e) {
            //no-op
        }
        return "";
    }

    private String getPhoneName(Application application) {
        try {
            // Reads the "bluetooth_name" secure setting as the device's visible name; a null value
            // or an exception yields "".
            String str = Settings.Secure.getString(application.getContentResolver(), "bluetooth_name");
            if (str != null) {
                return str;
            }
        } catch (Exception ignore) {//no-op
        }
        return "";
    }

    /**
     * Returns available RAM in kB so it matches the kB units of getMemoryTotalKb. When the
     * ActivityManager is null, memoryInfo is never filled, so availMem stays 0 and the result is
     * 0.
     */
    public final long getAvailableMemoryKb(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            // availMem is in bytes; dividing by 1024 converts to kB.
            return memoryInfo.availMem / 1024;
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        }
        return 0;
    }

    private String getMemoryUsedSize(Application application) {
        // Both operands are in kB, for example 3,801,600 total minus 1,200,000 available gives
        // "2601600". If one lookup fails and returns 0, the result is the other value alone or
        // negative.
        return String.valueOf(getMemoryTotalKb() - getAvailableMemoryKb(application));
    }

    private String getMemoryFreeSize(Application application) {
        return String.valueOf(getAvailableMemoryKb(application));
    }

    private String getChargeState(Application application) {
        try {
            boolean isCharging;
            boolean usbCharge;
            boolean acCharge;
            // Registering a null receiver returns the current sticky battery intent without
            // subscribing. If it is null, the next getIntExtra throws, which is caught below and
            // gives "".
            Intent batteryStatus = application.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            // Codes: "1" when status is neither CHARGING nor FULL, "2" when charging over USB, "3"
            // when charging on AC. Charging on any other plug type falls through to "".
            if (!isCharging) {
                return "1";
            } else if (usbCharge) {
                return "2";
            } else if (acCharge) {
                return "3";
            }
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        }
        return "";
    }

    private String getVolumes(Application application) {
        // Builds a comma-separated list of the volumes of stream types 0 to 4, for example
        // "5,7,5,11,6". If a call throws partway through, the text built so far is returned.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return "";
            }
            stringBuilder.append(audioManager.getStreamVolume(0)).append(",");
            stringBuilder.append(audioManager.getStreamVolume(1)).append(",");
            stringBuilder.append(audioManager.getStreamVolume(2)).append(",");
            stringBuilder.append(audioManager.getStreamVolume(3)).append(",");
            stringBuilder.append(audioManager.getStreamVolume(4));
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        }
        return stringBuilder.toString();
    }

    private String getBatteryVolume(Application application) {
        double capacity = 0.0d;
        try {
            // Reflectively constructs the hidden PowerProfile with the application context and
            // calls getBatteryCapacity. On any failure capacity stays 0.0, so the result is "0.0".
            capacity = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(application));
        } catch (Exception e) {
            Logger2.logError(logTag, e.getMessage());
        }
        return String.valueOf(capacity);
    }

    public final String getBuildInfo() {
        return "";
    }

    public final String getDiskSize() {
        return "";
    }

    public final String getElapsedTime() {
        long elapsedRealtime;
        try {
            // Milliseconds since boot, including time spent in deep sleep. A failure yields "0".
            elapsedRealtime = SystemClock.elapsedRealtime();
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
            elapsedRealtime = 0;
        }
        return String.valueOf(elapsedRealtime);
    }

    public final long getDiskFreeMb() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            // blockSize is a long, so the product is computed in long arithmetic. For example,
            // 4096 × 2,621,440 blocks is 10,737,418,240 bytes, which dividing twice by 1024 turns
            // into 10,240 MB.
            return (blockSize * statFs.getAvailableBlocks()) / 1024 / 1024;
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        }
        return 0;
    }

    public final String getHostname() {
        // Build.HOST is the default passed to SystemProperties.get, so it is returned when
        // "net.hostname" is unset or the reflective call fails.
        String hostname = Build.HOST;
        if (!TextUtils.isEmpty("net.hostname")) {
            try {
                // Resolve the hidden SystemProperties.get(String, String) once and cache it
                if (SystemPropertyUtils.getMethod == null) {
                    // The second null check inside the lock means only the first thread to enter
                    // resolves the Method. The cached reference lives in SystemPropertyUtils and
                    // is shared by every caller.
                    synchronized (SystemPropertyUtils.class) {
                        if (SystemPropertyUtils.getMethod == null) {
                            SystemPropertyUtils.getMethod = Class.forName("android.os.SystemProperties")
                                    .getMethod("get", String.class, String.class);
                            SystemPropertyUtils.getMethod.setAccessible(true);
                        }
                    }
                }
                hostname = (String) SystemPropertyUtils.getMethod.invoke(null, "net.hostname", hostname);
            } catch (Exception e) {
                Logger2.logError(SystemPropertyUtils.logTag, e.getMessage());
            }
        }
        // The property lookup or Build.HOST can give null, which is normalised to "".
        return hostname == null ? "" : hostname;
    }

    public final String getDiskFreeSize() {
        return String.valueOf(getDiskFreeMb());
    }

    public final String getLanguage2() {
        try {
            // Uses the first locale of the system configuration, not any override applied to the
            // app's own resources.
            return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } catch (Exception e) {
            Logger2.logError(logTag, e.getMessage());
        }
        return "";
    }

    public final String getLight() {
        // Reports whatever LightSensorListener last stored in its static field.
        return String.valueOf(LightSensorListener.lightValue);
    }

    public final String getMemorySize() {
        return "";
    }

    public final String getLinuxVersion() {
        // The JVM's os.version property holds the kernel release string; null becomes "".
        String property = System.getProperty("os.version");
        return property == null ? "" : property;
    }

    public final String getTimezone() {
        try {
            // The default time zone ID, for example "Europe/Berlin", is returned as is.
            String id = TimeZone.getDefault().getID();
            if (id == null) {
                id = "";
            }
            return id;
        } catch (Exception e) {
            Logger2.logError(logTag, e.getMessage());
        }
        return "";
    }

    public final String getUname() {
        return "";
    }

    public final String getBatteryInfo() {
        return "";
    }

    public final String getDiskTotalSize() {
        return String.valueOf(getDiskTotalMb());
    }

    public final long getDiskTotalMb() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            // Same conversion as getDiskFreeMb, but using the total block count of the data
            // partition instead of the available blocks.
            return ((statFs.getBlockCount() * blockSize) / 1024) / 1024;
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        }
        return 0;
    }

    public final int getMemoryTotalKb() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo holds the total memory value
            String[] parts = bufferedReader.readLine().split("\\s+");
            // A first line such as "MemTotal:  3801600 kB" splits into ["MemTotal:", "3801600",
            // "kB"], so parts[1] is the kB total. A line without a second field gives 0, and an
            // empty file makes readLine return null, which is caught and also gives 0.
            return (BigDecimal.valueOf(parts.length > 1 ? Integer.parseInt(parts[1]) : 0.0).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        } finally {
            // Both readers are closed in finally so the file handle is released on success and on
            // failure alike.
            FileUtils.closeQuietly(bufferedReader);
            FileUtils.closeQuietly(fileReader);
        }
        return 0;
    }

    public final String getMemoryTotalSize() {
        return String.valueOf(getMemoryTotalKb());
    }

    public final String getDiskUsedSize() {
        // Total minus free, both in MB; if either lookup fails it returns 0 and the difference is
        // skewed.
        return String.valueOf(getDiskTotalMb() - getDiskFreeMb());
    }

    @Override
    public void initKeys() {
        // Clearing first lets initKeys be called again without duplicating names; the order added
        // here is the order of the keys list.
        this.keys.clear();
        keys.add("bootid");
        keys.add("elapsed_time");
        keys.add("boot_time");
        keys.add("memory_size");
        keys.add("memory_total_size");
        keys.add("memory_used_size");
        keys.add("memory_free_size");
        keys.add("disk_size");
        keys.add("disk_total_size");
        keys.add("disk_used_size");
        keys.add("disk_free_size");
        keys.add("charge_state");
        keys.add("batter_info");
        keys.add("batter_power");
        keys.add("batter_volume");
        keys.add("batter_temp");
        keys.add("batter_state");
        keys.add("volumes");
        keys.add("sim_state");
        keys.add("hostname");
        keys.add("phone_name");
        keys.add("linux_version");
        keys.add("screen_brightness");
        keys.add("build_info");
        keys.add("uname");
        keys.add("light");
        keys.add("language");
        keys.add("country");
        keys.add("timezone");
    }

    @Override
    public void registerCallables(Application application) {
        // Clearing first lets a repeat call replace the suppliers and the Application they
        // capture. Each name here must match a key in initKeys exactly, including spellings like
        // "batter_info".
        callables.clear();
        callables.put("bootid", this::getBootId);
        callables.put("elapsed_time", this::getElapsedTime);
        callables.put("boot_time", this::getBootTime);
        callables.put("memory_size", this::getMemorySize);
        callables.put("memory_total_size", this::getMemoryTotalSize);
        callables.put("memory_used_size", () -> getMemoryUsedSize(application));
        callables.put("memory_free_size", () -> getMemoryFreeSize(application));
        callables.put("disk_size", this::getDiskSize);
        callables.put("disk_total_size", this::getDiskTotalSize);
        callables.put("disk_used_size", this::getDiskUsedSize);
        callables.put("disk_free_size", this::getDiskFreeSize);
        callables.put("charge_state", () -> getChargeState(application));
        callables.put("batter_info", this::getBatteryInfo);
        callables.put("batter_power", this::getBatteryPower);
        callables.put("batter_volume", () -> getBatteryVolume(application));
        callables.put("batter_temp", this::getBatteryTemp);
        callables.put("batter_state", this::getBatteryState);
        callables.put("volumes", () -> getVolumes(application));
        callables.put("sim_state", () -> getSimState(application));
        callables.put("hostname", this::getHostname);
        callables.put("phone_name", () -> getPhoneName(application));
        callables.put("linux_version", this::getLinuxVersion);
        callables.put("screen_brightness", () -> getScreenBrightness(application));
        callables.put("build_info", this::getBuildInfo);
        callables.put("uname", this::getUname);
        callables.put("light", this::getLight);
        callables.put("language", this::getLanguage2);
        callables.put("country", this::getCountry2);
        callables.put("timezone", this::getTimezone);
    }

    public final String getCountry2() {
        try {
            return Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
        } catch (Exception e) {
            Logger2.logError(logTag, e.getMessage());
        }
        return "";
    }

    public final String getBatteryPower() {
        // Battery power, state and temperature come from static fields of ReceiverUnregistrar, not
        // from a fresh battery query.
        return String.valueOf(ReceiverUnregistrar.counterA);
    }

    public final String getBatteryState() {
        return String.valueOf(ReceiverUnregistrar.counterB);
    }

    public final String getBootId() {
        return "";
    }

    public final String getBatteryTemp() {
        return String.valueOf(ReceiverUnregistrar.valueB);
    }

    public final String getBootTime() {
        long currentTimeMillis;
        try {
            // Wall-clock time minus uptime gives the boot moment in epoch ms; for example, now =
            // 10,000,000 and elapsed = 3,600,000 gives "6400000". Changing the wall clock shifts
            // this result.
            currentTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
            currentTimeMillis = 0;
        }
        return String.valueOf(currentTimeMillis);
    }

    private String getScreenBrightness(Application application) {
        int brightness = 0;
        try {
            // getInt without a default throws when the setting is missing; that is logged and
            // brightness stays 0.
            brightness = Settings.System.getInt(application.getContentResolver(), "screen_brightness");
        } catch (Throwable tx) {
            Logger2.logError(logTag, tx.getMessage());
        }
        return String.valueOf(brightness);
    }

}

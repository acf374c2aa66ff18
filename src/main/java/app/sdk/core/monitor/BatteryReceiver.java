/*
 * Copies battery broadcasts into the static fields of BatteryInfo and keeps a rolling sample of
 * charge levels. onReceive accepts at most one broadcast per five seconds and stores at most one
 * sample per five minutes. It then computes the variance of up to ten samples and passes it
 * through formatNumber, which trims a numeric string to a grouped, at-most-two-decimal form.
 * Whatever the outcome, the receiver unregisters itself from the application context at the end of
 * each call.
 */
package app.sdk.core.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import device.BatteryInfo;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import app.xuid.util.Logger2;

import xuid.XuidManager;

public class BatteryReceiver extends BroadcastReceiver {
    public final String tag;
    /**
     * Raw level readings, oldest first, capped at ten.
     */
    public final List<Double> samples;
    /**
     * Time in ms of the last accepted broadcast, used by the five-second throttle.
     */
    public long lastLevelTime;
    /**
     * Time in ms of the last stored sample, used by the five-minute throttle.
     */
    public long lastSampleTime;

    public BatteryReceiver() {
        this.tag = BatteryReceiver.class.getSimpleName();
        this.samples = new ArrayList();
    }

    /**
     * Formats with thousands grouping and two decimals, then drops ".00" or a single trailing
     * zero: "1234.5" becomes "1,234.50" and then "1,234.5", and "2" becomes "2". Returns "" when
     * parsing fails and the input when formatting throws.
     */
    public final String formatNumber(String tNum) {
        double d2;
        try {
            d2 = Double.parseDouble(tNum);
        } catch (Throwable th) {
            try {
                Logger2.logError(this.tag, th.getMessage());
                return "";
            } catch (Throwable th2) {
                Logger2.logError(this.tag, th2.getMessage());
                return tNum;
            }
        }
        try {
            tNum = tNum.replaceAll(",", "");
            Format decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");
            String format = decimalFormat.format(d2);
            // A value that rounds to zero, such as 0.004 giving "0.00", returns "0".
            if ("0.00".equals(format) || "0.0".equals(format) || "".equals(tNum) || "0".equals(tNum) || "Infinity".equals(tNum)) {
                return "0";
            }
            if (".0".equals(format.substring(format.length() - 2))) {
                return format.substring(0, format.length() - 2);
            }
            String t1 = format.substring(format.length() - 3);
            if (".00".equals(t1)) {
                return format.substring(0, format.length() - 3);
            }
            // 65535 marks no match; endings such as ".25" reach the default branch and keep both
            // decimals.
            char c = 65535;
            switch (t1) {
                case ".10":
                    c = 0x0;
                    break;
                case ".20":
                    c = 0x1;
                    break;
                case ".30":
                    c = 0x2;
                    break;
                case ".40":
                    c = 0x3;
                    break;
                case ".50":
                    c = 0x4;
                    break;
                case ".60":
                    c = 0x5;
                    break;
                case ".70":
                    c = 0x6;
                    break;
                case ".80":
                    c = 0x7;
                    break;
                case ".90":
                    c = 0x8;
            }
            // A single trailing zero after a non-zero tenth is dropped
            switch (c) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return format.substring(0, format.length() - 1);
                default:
                    return decimalFormat.format(d2);
            }
        } catch (Throwable th) {
            Logger2.logError(this.tag, th.getMessage());
            return tNum;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                // Broadcasts within five seconds of the last accepted one change nothing.
                if (now - lastLevelTime < 5000L) {
                    return;
                }
                lastLevelTime = now;
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                double percent = level;
                // Level as a percentage of scale: 45 of 100 gives 45.0. A zero scale gives
                // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                double ratio = percent / (double) scale * 100.0d;
                BatteryInfo.level = (int) ratio;
                // Millivolts to volts, rounded to two decimals: 3852 gives 3.85.
                BatteryInfo.voltage = (double) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0d;
                double volt = Math.round(BatteryInfo.voltage * 100.0d) / 100.0d;
                BatteryInfo.voltage = volt;
                // Tenths of a degree to degrees: 315 gives 31.5.
                BatteryInfo.temperature = ((double) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0d);
                double temp = Math.round(BatteryInfo.temperature * 100.0d) / 100.0d;
                BatteryInfo.temperature = temp;
                BatteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
                // The fields above refresh every five seconds, but a sample is stored only every
                // five minutes.
                if (System.currentTimeMillis() - lastSampleTime < 300000L) {
                    return;
                }
                lastSampleTime = System.currentTimeMillis();
                // Keeps the last 10 level samples and computes their variance
                samples.add(Double.valueOf(percent));
                if (samples.size() > 10) {
                    samples.remove(0);
                }
                double sum = 0.0d;
                int sz = samples.size();
                for (int i = 0; i < sz; i++) {
                    sum += samples.get(i).doubleValue();
                }
                double sd = 0.0d;
                double mean = sum / (double) sz;
                for (int i2 = 0; i2 < sz; i2++) {
                    sd += (samples.get(i2).doubleValue() - mean) * (samples.get(i2).doubleValue() - mean);
                }
                // Population variance, dividing by the count: samples 50 and 52 have mean 51 and
                // variance 1.0.
                double sd_all2 = sd / (double) sz;
                formatNumber(String.valueOf(sd_all2));
                System.currentTimeMillis();
            }
        } catch (Throwable th) {
            Logger2.logError(this.tag, th.getMessage());
        } finally {
            try {
                // Also runs on the throttled returns, so the receiver detaches after its first
                // broadcast unless it is registered again.
                Context context = XuidManager.getDefaultInstance().getApplication();
                if (context != null) {
                    context.unregisterReceiver(this);
                }
            } catch (Exception e2) {
            }
        }
    }
}

/*
 * Static holder of the last battery reading. Each field is volatile, so readers see every write,
 * but the four fields are not read as one consistent snapshot.
 */
package device;

/**
 * The last battery state BatteryReceiver read from ACTION_BATTERY_CHANGED: level in percent,
 * voltage in volts, temperature in degrees Celsius, status as BatteryManager.BATTERY_STATUS_*.
 */
public abstract class BatteryInfo {
    public static volatile int level;
    public static volatile double voltage;
    public static volatile double temperature;
    public static volatile int status;
}

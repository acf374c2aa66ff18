/*
 * Stores the first value of each light-sensor event in a volatile static, so any thread can read
 * the latest lux. Events without values are ignored, and accuracy changes do nothing.
 */
package device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 光线传感器: keeps the last lux value for the "light" element.
 */
public class LightSensorListener implements SensorEventListener {
    public static volatile float lightValue;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.values != null && event.values.length > 0) {
            lightValue = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Takes a one-shot gyroscope sample: startListening registers an anonymous listener that copies
 * the first event's values and then unregisters itself. It does nothing without a context, a
 * sensor service or a gyroscope. Each call registers another listener, so gyroscopeValues holds
 * whichever reading arrives last.
 */
package device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 陀螺仪采样: the first gyroscope reading after start is kept, then the listener is removed.
 */
public abstract class SensorMonitor {
    public static volatile float[] gyroscopeValues;

    public static void startListening(Context context) {
        if (context == null) return;
        final SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope == null) return;
        sm.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Copied so that later changes to the event's array cannot alter the stored
                // sample.
                gyroscopeValues = event.values.clone();
                sm.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }
}

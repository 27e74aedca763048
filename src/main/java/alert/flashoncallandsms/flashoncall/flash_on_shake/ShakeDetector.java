/*
 * Watches the first accelerometer through one static listener and reports shakes to one
 * ShakeListener. isSensorAvailable must run before start, because it stores the Context that start
 * uses to reach the SensorManager. Each event compares the change in the summed axes against
 * Shake_settings.sensitivityLevel, and reports a shake only when at least minInterval ms have
 * passed since the last change above that level. Every reading is also passed on raw. All state is
 * static, so the process shares a single detector.
 */
package alert.flashoncallandsms.flashoncall.flash_on_shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeDetector {


    private static SensorEventListener sensorListener = new SensorEventListener() {
        private long timestamp = 0;
        private long timeDelta = 0;
        private long lastTimestamp = 0;
        private long lastShakeTimestamp = 0;

        private float x = 0;
        private float y = 0;
        private float z = 0;
        private float lastX = 0;
        private float lastY = 0;
        private float lastZ = 0;
        private float delta = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            timestamp = event.timestamp;

            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

            // The first event only seeds the baseline values, so no delta is computed from the
            // zero defaults.
            if (lastTimestamp == 0) {
                lastTimestamp = timestamp;
                lastShakeTimestamp = timestamp;
                lastX = x;
                lastY = y;
                lastZ = z;
            }
            else {
                timeDelta = timestamp - lastTimestamp;
                // Events whose timestamp is not later than the previous one skip the comparison,
                // but are still forwarded below.
                if (timeDelta > 0) {
                    // The signed components are summed, so opposite changes on two axes can cancel
                    // out. Example: a sum going from 9.8 to 45 gives a delta of 35.2, above the
                    // default level of 30.
                    delta = Math.abs(x + y + z - lastX - lastY - lastZ);

                    if (Float.compare(delta, Shake_settings.sensitivityLevel) > 0) {
                        // event.timestamp is in nanoseconds and minInterval in milliseconds,
                        // so minInterval is scaled to nanoseconds here.
                        if ((timestamp - lastShakeTimestamp) >= minInterval * 1000000L) {
                            listener.onShake(delta);
                        }
                        // This is set even when the shake was not reported. With over-threshold
                        // events every 150 ms, each gap stays under 200 ms, so none is reported.
                        lastShakeTimestamp = timestamp;
                    }

                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    lastTimestamp = timestamp;
                }
            }

            listener.onAccelerometerChanged(x, y, z);
        }
    };
    private static SensorManager sensorManager = null;
    private static Sensor accelerometer = null;
    private static Boolean sensorAvailable = null;
    private static ShakeListener listener = null;
    private static Context context = null;
    /**
     * Milliseconds.
     */
    private static int minInterval = 200;
    private static boolean running = false;

    /**
     * context must already be set. running takes the result of registerListener, and nothing
     * changes if no accelerometer exists.
     */
    public static void start(ShakeListener shakeListener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            accelerometer = sensors.get(0);
            running = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            listener = shakeListener;
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * The availability result is cached after the first call, while each call still replaces the
     * stored context.
     */
    public static boolean isSensorAvailable(Context ctx) {
        context = ctx;

        if (ShakeDetector.sensorAvailable == null) {
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

                boolean available = !sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();

                ShakeDetector.sensorAvailable = new Boolean(available);
            }
            else {
                ShakeDetector.sensorAvailable = false;
            }
        }

        return ShakeDetector.sensorAvailable;
    }

    public static void stop() {
        running = false;

        try {
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        }
        catch (Exception e) {
        }
    }
}

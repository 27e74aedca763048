/*
 * Callbacks for reported shakes and for every raw accelerometer reading.
 */
package alert.flashoncallandsms.flashoncall.flash_on_shake;

public interface ShakeListener {
    void onShake(float force);
    void onAccelerometerChanged(float x, float y, float z);
}

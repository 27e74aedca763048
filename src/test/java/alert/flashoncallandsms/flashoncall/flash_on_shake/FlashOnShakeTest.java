/*
 * Robolectric tests for the shake screen, MainAccelerometer, driven by a fake accelerometer that
 * is added to the shadow SensorManager. read() sends readings with chosen x and y values and
 * timestamps. The torch is checked through the OpenedCamera shadow. As the tests show, a reading
 * counts as a shake when the summed x and y change since the previous reading exceeds
 * Shake_settings.sensitivityLevel (30 by default), and shakes must be at least 200 ms apart; each
 * shake toggles the torch. Shake_settings is expected to show the level it is given and to save it
 * to the "SETTINGS" preferences. ShakeDetector's static state is reset by reflection before each
 * test.
 */
package alert.flashoncallandsms.flashoncall.flash_on_shake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alert.flashoncallandsms.flashoncall.OpenedCamera;
import alert.flashoncallandsms.flashoncall.R;
import alert.flashoncallandsms.flashoncall.launch_activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenedCamera.class)
public class FlashOnShakeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * A single accelerometer is shared by setUp, which registers it, and read(), which sends its
     * events.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<MainAccelerometer> shake;

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(sensors).addSensor(accelerometer);
        // ShakeDetector keeps its answer and its baseline statically: start afresh.
        ReflectionHelpers.setStaticField(ShakeDetector.class, "sensorAvailable", null);
        // The static listener would otherwise keep a timestamp from an earlier test, which would
        // then be compared with the new baseline at 1000 ms.
        Object listener = ReflectionHelpers.getStaticField(ShakeDetector.class, "sensorListener");
        ReflectionHelpers.setField(listener, "lastTimestamp", 0L);
        // 30 is the level that most of the tests' numbers are worked against.
        Shake_settings.sensitivityLevel = 30;
    }

    @After
    public void tearDown() {
        if (shake != null) shake.pause().stop().destroy();
        Shake_settings.sensitivityLevel = 30;
        launch_activity.interstitialAd = null;
    }

    private MainAccelerometer open(Intent intent) {
        // A null intent builds the screen with its default intent.
        shake = Robolectric.buildActivity(MainAccelerometer.class, intent).setup();
        read(1000, 0, 0); // the first reading is the baseline
        return shake.get();
    }

    /** A reading at ms milliseconds, with z at rest. */
    private void read(long ms, float x, float y) {
        // Sensor timestamps are in nanoseconds, hence the conversion from milliseconds; z stays at
        // 10, so only x and y ever change.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 10})
                .setTimestamp(ms * 1_000_000L).build());
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void shakeTogglesTorch() {
        open(null);
        // A change of 31 from the baseline (0, 0) exceeds 30, so the torch lights.
        read(1300, 31, 0);
        assertTrue(OpenedCamera.torchOn());
        Camera on = OpenedCamera.last;
        read(1320, 0, 0); // 20 ms later
        assertSame(on, OpenedCamera.last);
        // The change from (0, 0) to (31, 0) is 31, so the torch toggles off; the next reading then
        // changes x by only 10.
        read(1600, 31, 0);
        assertFalse(OpenedCamera.torchOn());
        Camera off = OpenedCamera.last;
        read(1900, 21, 0); // a change of 10
        assertSame(off, OpenedCamera.last);

        shake.pause().stop();
        // Stopping the screen unregisters its sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        shake.restart().start().resume(); // the camera released at the pause is opened again
        // 52 - 21 = 31 against the last reading, so the reopened camera lights its torch.
        read(2200, 52, 0);
        assertTrue(OpenedCamera.torchOn());
    }

    @Test
    public void withoutFlashShowsNoFlashText() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainAccelerometer activity = open(null);
        TextView noFlash = activity.findViewById(R.id.no_flash);
        assertEquals(View.VISIBLE, noFlash.getVisibility());
        assertEquals(activity.getString(R.string.error_flash_unavailable1), noFlash.getText().toString());
    }

    @Test
    public void settingsBarSetsSavesAndShowsLevel() {
        launch_activity.canShowAd = false;
        launch_activity.adShowCount = 0;
        MainAccelerometer activity = open(null);
        View icon = activity.findViewById(R.id.setting);
        Intent next = null;
        // an interstitial as launch_activity leaves it, or none before it ran
        for (InterstitialAd ad : new InterstitialAd[] {new InterstitialAd(app), null}) {
            launch_activity.interstitialAd = ad;
            touch(icon, MotionEvent.ACTION_DOWN);
            touch(icon, MotionEvent.ACTION_UP);
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Shake_settings.class.getName(), next.getComponent().getClassName());
        }
        // After starting the settings screen, the shake screen finishes itself.
        assertTrue(activity.isFinishing());
        shake.pause().stop().destroy();
        shake = null;

        ActivityController<Shake_settings> settings = Robolectric.buildActivity(Shake_settings.class, next).setup();
        ((SeekBar) settings.get().findViewById(R.id.seekBar1)).setProgress(50);
        TextView level = settings.get().findViewById(R.id.textView4);
        assertEquals("Sensitivity Level : 50", level.getText().toString());
        SharedPreferences prefs = app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        assertEquals(50f, prefs.getFloat("speed", 0), 0);
        assertEquals(50, prefs.getInt("speedval", 0));
        settings.get().onBackPressed();
        // Pressing back in the settings screen starts the shake screen again.
        next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MainAccelerometer.class.getName(), next.getComponent().getClassName());
        settings.pause().stop().destroy();

        Shake_settings.sensitivityLevel = 30; // a new process: the saved level is loaded again
        // A settings screen built without the intent still shows 50, which is read back from the
        // preferences.
        settings = Robolectric.buildActivity(Shake_settings.class).setup();
        level = settings.get().findViewById(R.id.textView4);
        assertEquals("Sensitivity Level : 50", level.getText().toString());
        settings.pause().stop().destroy();
        Shake_settings.sensitivityLevel = 30;
        open(next);
        // The change of 40 would be a shake at level 30, so the torch staying off shows that level
        // 50 is in force even though the static was reset.
        read(1300, 40, 0); // a shake at 30, not at 50
        assertFalse(OpenedCamera.torchOn());
        // 91 - 40 = 51, which is above 50.
        read(1600, 91, 0); // 51
        assertTrue(OpenedCamera.torchOn());
    }

    @Test
    public void changeOfExactlyTheLevelIsNoShake() {
        open(null);
        // A change of exactly 30 does not exceed the level; 61 - 30 = 31 does.
        read(1300, 30, 0);
        assertFalse(OpenedCamera.torchOn());
        read(1600, 61, 0);
        assertTrue(OpenedCamera.torchOn());
    }

    @Test
    public void axesAreSummed() {
        open(null);
        read(1300, 40, -40); // opposite changes cancel
        assertFalse(OpenedCamera.torchOn());
        read(1600, 56, -24); // 16 + 16
        // Both axes change by 16 from (40, -40), and their sum of 32 exceeds 30.
        assertTrue(OpenedCamera.torchOn());
    }

    @Test
    public void shakesAreAtLeast200msApart() {
        open(null);
        read(1300, 31, 0);
        assertTrue(OpenedCamera.torchOn());
        // Only 199 ms have passed since the last reading, so no shake is counted.
        read(1499, 0, 0); // 199 ms later
        assertTrue(OpenedCamera.torchOn());
        read(1699, 31, 0); // 200 ms after the last reading above the level
        assertFalse(OpenedCamera.torchOn());
    }
}

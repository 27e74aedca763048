/*
 * Robolectric tests for the clap screen, Flash_on_clap, with the Mic shadow standing in for
 * MediaRecorder so that each poll of getMaxAmplitude returns a peak the test chooses. Every test
 * opens the screen through open(), with or without a camera flash. It then feeds loud or quiet
 * polls through peak() and checks the torch through the OpenedCamera shadow. The tests expect a
 * poll to count as a clap when its peak divided by the sensitivity divisor is above 10, and each
 * clap toggles the torch. Static state outlives a test, so setUp and tearDown reset it: the Mic
 * fields, Sensitivity_settings.amplitudeDivisor and launch_activity.interstitialAd.
 */
package alert.flashoncallandsms.flashoncall.flash_on_clap;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alert.flashoncallandsms.flashoncall.OpenedCamera;
import alert.flashoncallandsms.flashoncall.R;
import alert.flashoncallandsms.flashoncall.launch_activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlashOnClapTest.Mic.class, OpenedCamera.class})
public class FlashOnClapTest {
    /** The microphone: the host's recorder has no peaks, this one gives the peak a test sets. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Robolectric creates the shadow instance, so the fields are static to let tests reach
         * them; every getMaxAmplitude call returns this value until it is changed.
         */
        static int peak;
        /**
         * True from start until stop, which lets a test see whether the screen is recording at
         * that moment.
         */
        static boolean started;

        @Implementation
        protected int getMaxAmplitude() {
            return peak;
        }

        @Implementation
        @Override
        protected void start() {
            // The superclass runs first so ShadowMediaRecorder keeps its own state transitions
            // before the flag is set.
            super.start();
            started = true;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            started = false;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // Kept in a field so tearDown can finish the activity even when an assertion fails halfway
    // through a test.
    private ActivityController<Flash_on_clap> clap;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA);
        // 0 is the unset divisor; the threshold test shows that the peak is then divided by 1300.
        Sensitivity_settings.amplitudeDivisor = 0;
        Mic.peak = 0;
        Mic.started = false;
    }

    @After
    public void tearDown() {
        // A test that destroys the screen itself sets clap to null, which is why this check is
        // needed.
        if (clap != null) clap.pause().stop().destroy();
        Sensitivity_settings.amplitudeDivisor = 0;
        launch_activity.interstitialAd = null;
    }

    private Flash_on_clap open(boolean flash) {
        // The feature must be set before setup(), since setup() runs the activity from creation
        // through resume.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        clap = Robolectric.buildActivity(Flash_on_clap.class).setup();
        return clap.get();
    }

    /** One poll of the microphone with this peak since the last one. */
    private static void peak(int peak) {
        Mic.peak = peak;
        // Advancing the main looper by 200 ms runs whatever polls fall due in that window; the
        // peak drops back to 0 afterwards so that later polls hear silence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Mic.peak = 0;
    }

    private static void touch(View view, int action) {
        // A single event at (0, 0) with zero times and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void clapTogglesTorch() {
        Flash_on_clap activity = open(true);
        assertTrue(Mic.started);
        peak(30000); // 30000 / 1300 = 23 > 10
        assertTrue(OpenedCamera.torchOn());
        // The shadow canvas records its draw calls as text, so counting drawable names gives the
        // number of bars: 24 in all, 10 green plus 14 red.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888));
        ((SoundLevelView) activity.findViewById(R.id.volume)).onDraw(canvas);
        String drawn = shadowOf(canvas).getDescription(); // bars 0..23: green below 10, red from 10
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
        // equals the number of occurrences even when a name ends the text.
        assertEquals(10, drawn.split("drawable/greenbar", -1).length - 1);
        assertEquals(14, drawn.split("drawable/redbar", -1).length - 1);
        Camera on = OpenedCamera.last;
        // With integer division 5000 / 1300 gives 3, which is no clap, so the same camera stays
        // open with the torch lit.
        peak(5000); // 3
        assertSame(on, OpenedCamera.last);
        assertTrue(OpenedCamera.torchOn());
        // A second clap toggles the torch off again.
        peak(30000);
        assertFalse(OpenedCamera.torchOn());
    }

    @Test
    public void withoutFlashShowsTextAndRecordsNothing() {
        Flash_on_clap activity = open(false);
        TextView noFlash = activity.findViewById(R.id.no_flash);
        assertEquals(View.VISIBLE, noFlash.getVisibility());
        assertEquals(activity.getString(R.string.error_flash_unavailable1), noFlash.getText().toString());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.volume).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fingerButton).getVisibility());
        peak(30000);
        assertFalse(Mic.started);
        assertFalse(OpenedCamera.torchOn());
        clap.pause().stop().destroy();
        clap = null;
        // Even without a flash, the camera that was opened is released when the screen is
        // destroyed.
        assertTrue(shadowOf(OpenedCamera.last).isReleased()); // the camera is free again
    }

    @Test
    public void settingsBarChangesDivisorAndIsSaved() {
        // These launch_activity statics are shared between tests; fixing them here keeps the tap's
        // path the same on every run.
        launch_activity.canShowAd = false;
        launch_activity.adShowCount = 0;
        Flash_on_clap activity = open(true);
        peak(2000); // 2000 / 1300 = 1
        assertFalse(OpenedCamera.torchOn());

        View setting = activity.findViewById(R.id.setting);
        Intent next = null;
        // an interstitial as launch_activity leaves it, or none before it ran
        for (InterstitialAd ad : new InterstitialAd[] {new InterstitialAd(app), null}) {
            // The stub ad never reports itself loaded, so in both cases the tap is expected to
            // start Sensitivity_settings at once.
            launch_activity.interstitialAd = ad;
            // A full press, down and then up.
            touch(setting, MotionEvent.ACTION_DOWN);
            touch(setting, MotionEvent.ACTION_UP);
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Sensitivity_settings.class.getName(), next.getComponent().getClassName());
        }
        // The screen is only paused and stopped, not destroyed, so it can be restarted once the
        // settings are saved.
        clap.pause().stop();
        // A stopped screen stops listening: no wake lock, no recording, no polls.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(Mic.started);
        peak(30000);
        assertFalse(OpenedCamera.torchOn());
        ActivityController<Sensitivity_settings> settings =
                Robolectric.buildActivity(Sensitivity_settings.class, next).setup();
        ((SeekBar) settings.get().findViewById(R.id.sensitivity_bar)).setProgress(100); // 2500 - 2400
        assertEquals(100, app.getSharedPreferences("SETTINGS", 0).getInt("clapval", -1));
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // Restarting brings back recording and polling, so the new divisor is tested on a live
        // screen.
        clap.restart().start().resume();

        peak(2000); // 2000 / 100 = 20
        assertTrue(OpenedCamera.torchOn());

        clap.pause().stop().destroy();
        // With the divisor back at 0, a peak of 2000 would give only 1 under the 1300 fallback, so
        // the torch lighting proves that the saved 100 was read from "SETTINGS".
        Sensitivity_settings.amplitudeDivisor = 0; // a new process: the saved level is loaded again
        open(true);
        peak(2000);
        assertTrue(OpenedCamera.torchOn());
    }

    /** Only a quotient above 10 is a clap; while amplitudeDivisor is 0 the peak is divided by 1300. */
    @Test
    public void thresholdIsStrictAndDivisorFallsBackTo1300() {
        open(true);
        // 13000 / 1300 is 10, which is not above 10, so the torch stays off; 14300 gives 11, which
        // is.
        peak(13000); // exactly 10
        assertFalse(OpenedCamera.torchOn());
        peak(14300); // 11
        assertTrue(OpenedCamera.torchOn());
    }
}

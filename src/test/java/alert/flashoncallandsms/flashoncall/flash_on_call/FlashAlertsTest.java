/*
 * Robolectric tests of the flash alerts: the on/off switch, the settings screen, call and SMS
 * blinking, the battery limit, ringer-mode switches and start at boot. Two shadows make blinking
 * observable: TorchCamera counts each preview started in torch mode as one blink, and RealSleep
 * lets SystemClock.sleep really sleep while recording the threads that call it. Tests drive the
 * app with broadcasts and the "data1" preferences, then poll blink counts from the test thread
 * with waitFor and stopped. setUp resets the counters, the camera features, the ringer and sms_on;
 * endBlinkers sets RealSleep.end so that each blinker thread dies at its next sleep, then joins
 * it.
 */
package alert.flashoncallandsms.flashoncall.flash_on_call;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alert.flashoncallandsms.flashoncall.R;
import alert.flashoncallandsms.flashoncall.launch_activity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** Flash alerts: the alert switch, its settings, call and SMS flashes, start at boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlashAlertsTest.TorchCamera.class, FlashAlertsTest.RealSleep.class})
public class FlashAlertsTest {

    /** Counts blinks: each preview started with the flash in torch mode. */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /**
         * Static, because each Camera has its own shadow while the tests read one total; atomic,
         * because blinker threads increment it while the test thread reads it.
         */
        static final AtomicInteger blinks = new AtomicInteger();

        @Implementation
        protected void startPreview() {
            super.startPreview();
            // A preview started without torch mode is not counted.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(getParameters().getFlashMode())) {
                blinks.incrementAndGet();
            }
        }
    }

    /** The blinker's SystemClock.sleep really sleeps, as on a phone; after a test it ends the thread. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        /**
         * Volatile, so blinker threads see the flag that endBlinkers sets on the test thread.
         */
        static volatile boolean end;
        /**
         * A concurrent set, because blinker threads add to it while the test thread iterates it.
         */
        static final Set<Thread> threads = ConcurrentHashMap.newKeySet();

        @Implementation
        protected static void sleep(long ms) {
            // Every caller is recorded, so endBlinkers can join it and blinkersEnded can check
            // whether it is alive.
            threads.add(Thread.currentThread());
            try {
                // Once end is set there is no sleep; an interrupt only cuts the sleep short.
                if (!end) Thread.sleep(ms);
            } catch (InterruptedException ignored) {
            }
            // ThreadDeath is an Error, so it unwinds the blinker out of its loop at the first
            // sleep after the test ends.
            if (end) throw new ThreadDeath();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // The preference file the app reads and writes, as the assertions on it show; mode 0 is
    // MODE_PRIVATE.
    private final SharedPreferences prefs = app.getSharedPreferences("data1", 0);

    @Before
    public void setUp() {
        TorchCamera.blinks.set(0);
        RealSleep.end = false;
        RealSleep.threads.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ringer(AudioManager.RINGER_MODE_NORMAL);
        // A short on-length (sms_on), so blinks come quickly enough for the five-second waits.
        prefs.edit().putInt("sms_on", 10).commit();
    }

    @After
    public void endBlinkers() throws InterruptedException {
        // Clears the spinner switch so it does not carry into other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        RealSleep.end = true;
        // Each join waits at most five seconds; threads that already ended return at once.
        for (Thread t : RealSleep.threads) if (t != Thread.currentThread()) t.join(5000);
    }

    @Test
    public void alertSwitchStoresFlagShowsStateStartsOrStopsServicesAndOpensSettings() {
        // Both flags are off, so the screen opens in its off state.
        prefs.edit().putBoolean("flash_alert", false).putBoolean("sms", false).commit();
        Activity a = Robolectric.buildActivity(Flash_on_call_activity.class).setup().get();
        View power = a.findViewById(R.id.btPower);
        TextView status = a.findViewById(R.id.tvNotifi);
        View lay = a.findViewById(R.id.lin_lay);
        while (shadowOf(app).getNextStoppedService() != null) ;
        // getCurrent() gives the drawable the background is showing now.
        assertEquals(R.drawable.screenoff, shadowOf(power.getBackground().getCurrent()).getCreatedFromResId());

        power.performClick();
        assertTrue(prefs.getBoolean("flash_alert", false));
        assertEquals(R.drawable.screen_strt, shadowOf(power.getBackground().getCurrent()).getCreatedFromResId());
        assertEquals("Flash Alert Service is turned on", status.getText().toString());
        assertEquals(R.drawable.servc_run, shadowOf(lay.getBackground()).getCreatedFromResId());
        // Turning on starts only CallEvent_receiver, since "sms" was stored false above.
        assertTarget(CallEvent_receiver.class, shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());

        power.performClick();
        assertFalse(prefs.getBoolean("flash_alert", true));
        assertEquals("Flash Alert Service is turned off", status.getText().toString());
        assertEquals(R.drawable.servc_off, shadowOf(lay.getBackground()).getCreatedFromResId());
        // Turning off stops both services, first the call service, then the SMS service.
        assertTarget(CallEvent_receiver.class, shadowOf(app).getNextStoppedService());
        assertTarget(SMSEvent_receiver.class, shadowOf(app).getNextStoppedService());

        launch_activity.canShowAd = false;
        launch_activity.adShowCount = 0;
        View settings = a.findViewById(R.id.setting);
        // an interstitial as launch_activity leaves it, or none before it ran
        for (InterstitialAd ad : new InterstitialAd[] {new InterstitialAd(a), null}) {
            // Covers both a never-loaded interstitial and a null one; in either case a press and
            // release opens the settings screen.
            launch_activity.interstitialAd = ad;
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                settings.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
            assertTarget(Flash_on_call_settings_activity.class, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void settingsSaveSwitchesBarsAndSpinnerAndTestBlinks() {
        // Enables Robolectric's real spinner selection, so setSelection below reaches the app's
        // listener once the looper idles.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Activity a = Robolectric.buildActivity(Flash_on_call_settings_activity.class).setup().get();
        int[] ids = {R.id.ivCallOnOff, R.id.ivSMSOnOff, R.id.ivNormalMode, R.id.ivVibrateMode, R.id.ivSilentMode};
        // Keys line up with ids by index.
        String[] keys = {"call", "sms", "nomal", "vibrate", "silent"};
        Class<?>[] services = {CallEvent_receiver.class, SMSEvent_receiver.class};
        for (int i = 0; i < ids.length; i++) {
            ImageView v = a.findViewById(ids[i]);
            // The first click turns each switch off (level 0) and the second turns it on (level
            // 1); the default !on makes a missing key fail.
            for (boolean on : new boolean[] {false, true}) {
                v.performClick();
                assertEquals(on ? 1 : 0, v.getDrawable().getLevel());
                assertEquals(on, prefs.getBoolean(keys[i], !on));
                // Only the call and SMS switches map to services: off stops the service, on starts
                // it.
                if (i < 2) assertTarget(services[i], on ? shadowOf(app).getNextStartedService()
                        : shadowOf(app).getNextStoppedService());
            }
        }
        SeekBar off = a.findViewById(R.id.sbOffLength);
        // Calls the listener directly with fromUser true, as a drag would.
        shadowOf(off).getOnSeekBarChangeListener().onProgressChanged(off, 3, true); // a drag
        assertEquals(200, prefs.getInt("sms_on", 0));
        assertEquals("200 ms", ((TextView) a.findViewById(R.id.tvOffLength)).getText().toString());
        ((SeekBar) a.findViewById(R.id.sbOnLength)).setProgress(9);
        ((SeekBar) a.findViewById(R.id.sbTime)).setProgress(1);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(6);
        // Runs the queued bar and spinner callbacks so their values are saved.
        shadowOf(Looper.getMainLooper()).idle();
        // On-length bar progress 9 saves 100 ms; reopening below with 120 ms saved shows progress
        // 11, so each step is 10 ms.
        assertEquals(100, prefs.getInt("sms_on", 0));
        assertEquals(2, prefs.getInt("sms_times", 0));
        assertEquals(6, prefs.getInt("spinner", 0));
        // Spinner selection 6 saves both its index and a battery limit of 40.
        assertEquals(40, prefs.getInt("battery", 0));

        // Opening the screen again keeps the saved on-length.
        prefs.edit().putInt("sms_on", 120).commit();
        ActivityController<Flash_on_call_settings_activity> screen =
                Robolectric.buildActivity(Flash_on_call_settings_activity.class).setup();
        a = screen.get();
        assertEquals(11, ((SeekBar) a.findViewById(R.id.sbOnLength)).getProgress());
        assertEquals(120, prefs.getInt("sms_on", 0));

        prefs.edit().putInt("sms_on", 10).commit(); // quick blinks
        a.findViewById(R.id.tvTestOn).performClick();
        // At least two blinks shows that the test blinker repeats rather than flashing once.
        assertTrue(waitFor(() -> TorchCamera.blinks.get() >= 2));
        // While the screen is paused no blinks come; after resume they start again.
        screen.pause(); // hidden: dark until it comes back
        assertTrue(stopped());
        int hidden = TorchCamera.blinks.get();
        screen.resume();
        assertTrue(waitFor(() -> TorchCamera.blinks.get() > hidden));
        // The off text stops the test blinking, the on text restarts it, and the back button stops
        // it and finishes the screen.
        a.findViewById(R.id.tvTestOff).performClick();
        assertTrue(stopped());
        a.findViewById(R.id.tvTestOn).performClick();
        int n = TorchCamera.blinks.get();
        assertTrue(waitFor(() -> TorchCamera.blinks.get() > n));
        a.findViewById(R.id.btBack).performClick();
        assertTrue(stopped());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ringingCallBlinksTorchUntilAnsweredOrEnded() {
        // With the service created, phone-state broadcasts make the torch blink; after destroy()
        // the same ringing broadcast gives none.
        ServiceController<CallEvent_receiver> call = Robolectric.buildService(CallEvent_receiver.class).create();
        // The level sits above the limit used in these tests.
        battery(26);
        phone(CALL_STATE_RINGING);
        assertTrue(waitFor(() -> TorchCamera.blinks.get() >= 2));
        // Answering stops the blinking, ringing again restarts it, and hanging up stops it.
        phone(CALL_STATE_OFFHOOK);
        assertTrue(stopped());
        int n = TorchCamera.blinks.get();
        phone(CALL_STATE_RINGING);
        assertTrue(waitFor(() -> TorchCamera.blinks.get() >= n + 2));
        phone(CALL_STATE_IDLE);
        assertTrue(stopped());
        call.destroy();
        phone(CALL_STATE_RINGING); // the alert was switched off
        assertTrue(stopped());
    }

    @Test
    public void eachSmsBlinksSmsTimesTimes() {
        // Three blinks per SMS: after the first SMS the total is 3, after the second it is 6.
        prefs.edit().putInt("sms_times", 3).commit();
        ServiceController<SMSEvent_receiver> sms = Robolectric.buildService(SMSEvent_receiver.class).create();
        battery(26);
        for (int expected : new int[] {3, 6}) {
            sms();
            // Waiting for the blinker threads to end keeps the exact-count check from racing a
            // blinker that is still running.
            assertTrue(waitFor(() -> TorchCamera.blinks.get() >= expected && blinkersEnded()));
            assertEquals(expected, TorchCamera.blinks.get());
        }
        sms.destroy();
    }

    @Test
    public void bootStartsTheServicesTheStoredFlagsAllow() {
        // flash_alert on with "call" off starts only the SMS service; with flash_alert off,
        // nothing starts even though "call" is on.
        prefs.edit().putBoolean("flash_alert", true).putBoolean("call", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the boot receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTarget(SMSEvent_receiver.class, shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("flash_alert", false).putBoolean("call", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void batteryLimitIsStrictForSmsAndCalls() {
        prefs.edit().putInt("battery", 40).putInt("sms_times", 1).commit();
        ServiceController<SMSEvent_receiver> sms = Robolectric.buildService(SMSEvent_receiver.class).create();
        ServiceController<CallEvent_receiver> call = Robolectric.buildService(CallEvent_receiver.class).create();
        // Level 40 equals the limit and gives no blinks for the SMS or the call; at 41 both blink,
        // so the level must exceed the limit.
        battery(40);
        sms();
        phone(CALL_STATE_RINGING);
        // stopped() covers both the SMS and the call blinker here.
        assertTrue(stopped());
        assertEquals(0, TorchCamera.blinks.get());
        phone(CALL_STATE_IDLE);

        battery(41);
        sms();
        assertTrue(waitFor(() -> TorchCamera.blinks.get() >= 1 && blinkersEnded()));
        assertEquals(1, TorchCamera.blinks.get());
        phone(CALL_STATE_RINGING);
        assertTrue(waitFor(() -> TorchCamera.blinks.get() >= 3));
        phone(CALL_STATE_IDLE);
        assertTrue(stopped());
        sms.destroy();
        call.destroy();
    }

    @Test
    public void eachRingerModeFollowsItsOwnSwitch() {
        ServiceController<CallEvent_receiver> call = Robolectric.buildService(CallEvent_receiver.class).create();
        battery(26);
        // In each mode, ringing gives at least two more blinks only when that mode's own switch is
        // on, whatever the other modes' switches say.
        eachModeWithItsSwitchOffThenOn((key, on) -> {
            int n = TorchCamera.blinks.get();
            phone(CALL_STATE_RINGING);
            assertTrue(key + on, on ? waitFor(() -> TorchCamera.blinks.get() >= n + 2) : stopped());
            phone(CALL_STATE_IDLE);
            assertTrue(stopped());
        });
        call.destroy();
    }

    @Test
    public void smsFollowsTheSwitchOfTheCurrentRingerMode() {
        prefs.edit().putInt("sms_times", 1).commit();
        ServiceController<SMSEvent_receiver> sms = Robolectric.buildService(SMSEvent_receiver.class).create();
        battery(26);
        eachModeWithItsSwitchOffThenOn((key, on) -> {
            int n = TorchCamera.blinks.get();
            sms();
            // When off, the count must stay at n; when on, the single SMS blink must arrive and
            // its blinker must end.
            assertTrue(key + on, on ? waitFor(() -> TorchCamera.blinks.get() > n && blinkersEnded())
                    : stopped() && TorchCamera.blinks.get() == n);
        });
        sms.destroy();
    }

    /** In each ringer mode: only that mode's switch off, then only it on; check gets the key and on. */
    private void eachModeWithItsSwitchOffThenOn(BiConsumer<String, Boolean> check) {
        // Modes and keys are paired by index.
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
        String[] keys = {"nomal", "vibrate", "silent"};
        for (int m = 0; m < modes.length; m++) {
            ringer(modes[m]);
            for (boolean on : new boolean[] {false, true}) {
                // The equality flips the current key against the rest: with vibrate and on false,
                // "nomal" is true, "vibrate" false and "silent" true.
                for (String key : keys) prefs.edit().putBoolean(key, key.equals(keys[m]) == on).commit();
                check.accept(keys[m], on);
            }
        }
    }

    private void ringer(int mode) {
        ((AudioManager) app.getSystemService(AudioManager.class)).setRingerMode(mode);
    }

    private void battery(int level) {
        // Only the "level" extra is sent, with no scale.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phone(int state) {
        // The call state is set before the broadcast, and the broadcast itself carries no extras.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sms() {
        // The broadcast carries no message data; the app reacts to the action alone, as these
        // tests show.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertTarget(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private static boolean blinkersEnded() {
        // Also true when no blinker thread was ever recorded.
        return RealSleep.threads.stream().noneMatch(Thread::isAlive);
    }

    /** No torch-on from a while after the last blink: the blinker is stopped or was never started. */
    private static boolean stopped() {
        // The first pause lets a blink in progress land; a new blink in the next 150 ms makes the
        // result false.
        sleep(60);
        int n = TorchCamera.blinks.get();
        sleep(150);
        return TorchCamera.blinks.get() == n;
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // The condition is checked before the deadline, so one that is already true returns at
        // once; otherwise it is polled every 5 ms for up to five seconds.
        for (long end = System.nanoTime() + 5_000_000_000L; !condition.getAsBoolean(); sleep(5)) {
            if (System.nanoTime() > end) return false;
        }
        return true;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than being swallowed.
            throw new AssertionError(e);
        }
    }
}

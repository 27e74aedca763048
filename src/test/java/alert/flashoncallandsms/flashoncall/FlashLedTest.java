/*
 * Robolectric tests that drive the LED torch screen through its toggle, mode list, permission
 * dialogs, battery panel, auto-off alarm and light buttons. They check the torch through the
 * OpenedCamera shadow. Robolectric only records that the screen started TorchService, so tests
 * that need the torch lit build the service themselves with startTorchService. Timing runs on the
 * paused main looper: idle(ms) advances the clock and runs every task due by then, which lets the
 * tests sample strobe patterns at exact instants.
 */
package alert.flashoncallandsms.flashoncall;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alert.flashoncallandsms.flashoncall.events.ServiceHolder;
import alert.flashoncallandsms.flashoncall.events.SettingsState;
import alert.flashoncallandsms.flashoncall.led_flash_types.Discolight;
import alert.flashoncallandsms.flashoncall.led_flash_types.Screenlight;
import alert.flashoncallandsms.flashoncall.service.TorchService;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The LED torch screen, its list of modes, TorchService and the screen and disco lights. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenedCamera.class)
public class FlashLedTest {

    /**
     * One ActivityController and one ServiceController per test. tearDown destroys whichever is
     * set, so a test that destroys one itself nulls the field.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Flash_led_activity> ctl;
    private ServiceController<TorchService> service;

    @Before
    public void setUp() {
        // Both camera features are declared so the screen treats the device as having a flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Registers the switch sound's resource with the shadow player, with a 100 ms duration and
        // no preparation delay, so the screen can load and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.lightoff), new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(app).grantPermissions(CAMERA);
        // as launch_activity leaves them
        launch_activity.interstitialAd = new InterstitialAd(app);
        // Static state shared with launch_activity is reset, and OpenedCamera.last is cleared, so
        // no test sees another test's ad counters or camera.
        launch_activity.canShowAd = false;
        launch_activity.adShowCount = 0;
        OpenedCamera.last = null;
    }

    @After
    public void tearDown() {
        // Destroying the service runs its onDestroy, which stops the flash controller and releases
        // the camera.
        if (service != null) service.destroy();
        if (ctl != null) ctl.pause().stop().destroy();
    }

    @Test
    public void switchTurnsTorchOnAndOff() {
        Flash_led_activity a = open();
        // The player field is read before the click so the test can check that this first player
        // was ended when the switch sound played.
        MediaPlayer sound = ReflectionHelpers.getField(a, "player");
        switcher().performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState()); // one sound at a time
        assertEquals(R.drawable.ic_led_on, image(R.id.led_image));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bat_lvl_lay).getVisibility());
        // The started service is only recorded here. The next line creates it, and only then does
        // OpenedCamera report the torch lit.
        assertEquals(TorchService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        startTorchService();
        assertTrue(OpenedCamera.torchOn());

        switcher().performClick();
        assertEquals(R.drawable.ic_led_off, image(R.id.led_image));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bat_lvl_lay).getVisibility());
        // Switching off must darken the torch through the already running service, without a new
        // start.
        assertFalse(OpenedCamera.torchOn());
    }

    @Test
    public void scrollingSelectsModeOfLitTorch() {
        Flash_led_activity a = open();
        switcher().performClick();
        startTorchService();
        SnappingRecyclerView list = a.findViewById(R.id.SnappingRecyclerView);
        // Each drag of 70 px slowly moves the list by one item, so the second rest position is
        // exactly one past the first.
        int first = drag(list, 70);
        int second = drag(list, 70);
        assertEquals(first + 1, second);

        View before = list.getLayoutManager().findViewByPosition(first);
        View now = list.getLayoutManager().findViewByPosition(second);
        // The item that lost the selection goes back to the light text colour and rectangle1, and
        // the new one gets the green highlight and rectangle2.
        assertEquals(ContextCompat.getColor(a, R.color.text_lght), text(before).getCurrentTextColor());
        assertEquals(R.drawable.rectangle1, circle(before));
        assertEquals(ContextCompat.getColor(a, R.color.green_highlight), text(now).getCurrentTextColor());
        assertEquals(R.drawable.rectangle2, circle(now));

        // A digit d strobes with half-period 1000 / (d + 1) ms.
        long half = 1000 / (Integer.parseInt(text(now).getText().toString()) + 1);
        assertTrue(OpenedCamera.torchOn());
        // Right after selection the service sets the torch on and posts the first toggle half ms
        // later. Example: a digit 4 gives half 200, so at 199 ms the torch is still on and at 200
        // it is off.
        idle(half - 1);
        assertTrue(OpenedCamera.torchOn());
        idle(1);
        assertFalse(OpenedCamera.torchOn());
    }

    @Test
    public void cameraPermissionAskedDeniedThenGranted() {
        // Starting from a denied permission with the rationale flag set makes the switch show a
        // rationale dialog before requesting.
        shadowOf(app).denyPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Flash_led_activity a = open();
        switcher().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler and the request it posts run before the test checks what
        // was asked for.
        idle(0);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // With the rationale flag off, a denial is treated as final. The switch must reset and a
        // dialog with the denied message must show.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        permissionResult(PackageManager.PERMISSION_DENIED);
        assertFalse(switcher().isChecked());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.content_camera_permission_denied), message.getText().toString());

        switcher().performClick();
        shadowOf(app).grantPermissions(CAMERA);
        // Granting before the result is delivered mirrors a real grant. The switch then stays
        // checked and the torch can light.
        permissionResult(PackageManager.PERMISSION_GRANTED);
        assertTrue(switcher().isChecked());
        startTorchService();
        assertTrue(OpenedCamera.torchOn());
    }

    @Test
    public void batteryPanelShowsPercentAndLevelImage() {
        Flash_led_activity a = open();
        // Each pair is a battery percent and the image expected for it. The cases sit on each side
        // of the thresholds 85, 50 and 20 to pin down where the image changes.
        int[][] cases = {{86, R.mipmap.bat100}, {85, R.mipmap.bat80}, {51, R.mipmap.bat80},
                {50, R.mipmap.bat50}, {21, R.mipmap.bat50}, {20, R.mipmap.bat_min}};
        for (int[] c : cases) {
            // A sticky-style battery broadcast with scale 100, so level equals the percent shown.
            // idle(0) delivers it to the screen's receiver.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", c[0]).putExtra("scale", 100));
            idle(0);
            assertEquals(c[0] + "%", ((TextView) a.findViewById(R.id.bat_lvl_tv)).getText().toString());
            assertEquals("level " + c[0], c[1], image(R.id.bat_lvl_img));
        }
    }

    @Test
    public void autoOffAlarmTurnsTorchOff() {
        open();
        switcher().performClick();
        // Pausing and waiting 60 s before resuming shifts the clock. The window check then proves
        // the alarm is set on resume, 30 minutes from then, and not from the click.
        ctl.pause();
        idle(60_000);
        long before = System.currentTimeMillis();
        ctl.resume();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Exactly one alarm must be pending, so the earlier click and the resume do not leave
        // duplicates.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertInWindow(before, alarm.getTriggerAtMs() - 30 * 60_000L);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        // Firing the alarm and running the looper delivers its intent. The screen must then show
        // the torch switched off.
        alarms.fireAlarm(alarm);
        idle(0);
        assertFalse(switcher().isChecked());
        assertEquals(R.drawable.ic_led_off, image(R.id.led_image));
    }

    @Test
    public void autoOffLimitIsSixtyMinutes() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Values are written before open() so the screen reads them on creation. 61 minutes
        // schedules nothing, while 60 schedules an alarm an hour ahead.
        prefs().putInt("off_tout", 61).commit();
        open();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The first screen is destroyed by hand but ctl is reassigned by the next open(), so
        // tearDown only cleans up the second.
        ctl.pause().stop().destroy();

        prefs().putInt("off_tout", 60).commit();
        long before = System.currentTimeMillis();
        open();
        assertInWindow(before, alarms.peekNextScheduledAlarm().getTriggerAtMs() - 60 * 60_000L);
    }

    @Test
    public void screenAndDiscoLightButtonsOpenTheirScreens() {
        Flash_led_activity a = open();
        switcher().performClick();
        a.findViewById(R.id.screen_light).performClick();
        // Opening the screen light must switch the torch off first, since both cannot run
        // together.
        assertFalse(switcher().isChecked());
        assertEquals(R.drawable.ic_led_off, image(R.id.led_image));
        Intent screen = shadowOf(a).getNextStartedActivity();
        assertEquals(Screenlight.class.getName(), screen.getComponent().getClassName());
        ActivityController<Screenlight> light = Robolectric.buildActivity(Screenlight.class, screen).setup();
        // A full down and up pair of back keys is dispatched so the activity's own onBackPressed
        // runs and sets the fade transition.
        light.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        light.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(light.get().isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(light.get()).getPendingTransitionEnterAnimationResourceId());
        light.pause().stop().destroy();

        a.findViewById(R.id.disco_light).performClick();
        Intent disco = shadowOf(a).getNextStartedActivity();
        assertEquals(Discolight.class.getName(), disco.getComponent().getClassName());
        ActivityController<Discolight> d = Robolectric.buildActivity(Discolight.class, disco).setup();
        View colours = d.get().findViewById(R.id.light);
        int before = ((ColorDrawable) colours.getBackground()).getColor();
        // One 300 ms step of the disco loop must change the background colour.
        idle(300);
        assertNotEquals(before, ((ColorDrawable) colours.getBackground()).getColor());
        d.pause().stop().destroy();

        launch_activity.interstitialAd = null; // before launch_activity ran
        // With no interstitial ad object the button must still open Screenlight rather than fail.
        a.findViewById(R.id.screen_light).performClick();
        assertEquals(Screenlight.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingStopsTorchServiceUnlessPersistent() {
        open();
        switcher().performClick();
        // With the default preferences, stopping the screen leaves the service running and only
        // destroying it stops the service.
        ctl.pause().stop();
        assertNull(shadowOf(app).getNextStoppedService());
        ctl.destroy();
        ctl = null;
        assertEquals(TorchService.class.getName(), stopped());

        // With persistence off, merely stopping the screen already stops the service.
        prefs().putBoolean("persistence", false).commit();
        open();
        switcher().performClick();
        ctl.pause().stop();
        assertEquals(TorchService.class.getName(), stopped());
        ctl.destroy();
        ctl = null;
    }

    @Test
    public void modeFromIndex() {
        startTorchService();
        // Samples every 200 ms. SOS is on/off 200 ms dots, 600 ms dashes, 200 ms gaps, 600 ms
        // between letters and a 1400 ms pause, so for example a 600 ms dash shows as three 1s.
        assertEquals("10101000111011101110001010100000001", trace(0, 35, 200)); // S O S, pause
        assertEquals("11111111111", trace(1, 11, 100));
        // Index -1 falls outside 0 and 2..10, so pattern() returns null and the light stays
        // steady, like index 1.
        assertEquals("11111111111", trace(-1, 11, 100));
        // Mode 2 gives a 500 ms half-period, so 100 ms samples read five 1s, five 0s and then 1
        // again. Mode 10 gives 100 ms, which alternates on every sample.
        assertEquals("11111000001", trace(2, 11, 100));
        assertEquals("10101010101", trace(10, 11, 100));
    }

    private void startTorchService() {
        service = Robolectric.buildService(TorchService.class).create();
    }

    private Flash_led_activity open() {
        ctl = Robolectric.buildActivity(Flash_led_activity.class).setup();
        idle(0);
        return ctl.get();
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private String stopped() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    private ToggleButton switcher() {
        return ctl.get().findViewById(R.id.switcher);
    }

    private int image(int id) {
        // Resolves the drawable in an ImageView back to the resource id it was inflated from, so
        // states can be compared by resource.
        return shadowOf(((ImageView) ctl.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The alarm was set from the clock between before and now. */
    private static void assertInWindow(long before, long setAt) {
        assertTrue(before <= setAt && setAt <= System.currentTimeMillis());
    }

    private static int circle(View item) {
        return shadowOf(item.findViewById(R.id.circle_view).getBackground()).getCreatedFromResId();
    }

    private static TextView text(View item) {
        return item.findViewById(R.id.item_tview);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The result is delivered between pause and resume, as happens when a system permission dialog
     * covers the screen.
     */
    private void permissionResult(int result) {
        ctl.pause();
        ctl.get().onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{result});
        ctl.resume();
    }

    /** Drags the list left by dx slowly, lets go, and returns the position it comes to rest on. */
    private static int drag(SnappingRecyclerView list, int dx) {
        // The ACTION_DOWN starts at three quarters of the width so a leftward drag stays inside
        // the list. The last move holds still for a full second, so the release velocity is near
        // zero and the list snaps instead of flinging.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() * 0.75f;
        touch(list, t, t, MotionEvent.ACTION_DOWN, x);
        touch(list, t, t + 100, MotionEvent.ACTION_MOVE, x - 20);
        touch(list, t, t + 200, MotionEvent.ACTION_MOVE, x - dx);
        touch(list, t, t + 1200, MotionEvent.ACTION_MOVE, x - dx);
        touch(list, t, t + 1200, MotionEvent.ACTION_UP, x - dx);
        idle(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // left + right - width is twice the gap between the child's centre and the list's, so
            // the check accepts a child within half a pixel of the centre.
            if (Math.abs(child.getLeft() + child.getRight() - list.getWidth()) <= 1) return list.getChildAdapterPosition(child);
        }
        throw new AssertionError("no item at the centre");
    }

    private static void touch(View v, long down, long time, int action, float x) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private String trace(int index, int samples, long stepMs) {
        // Posts a lit state for the given index on the bus the service registered with in
        // onCreate, then samples the torch at time 0 and every stepMs after.
        ServiceHolder.getInstance().post(new SettingsState(true, false, index));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < samples; i++) {
            if (i > 0) idle(stepMs);
            s.append(OpenedCamera.torchOn() ? '1' : '0');
        }
        return s.toString();
    }
}

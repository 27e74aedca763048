/*
 * Robolectric tests of launch_activity, the home screen that leads to the alert, torch, clap and
 * shake screens. They check that each feature button opens its screen, and that without a camera
 * flash the call and LED buttons swap images, labels and targets. They check that missing
 * permissions go through a rationale dialog or a direct request and open the chosen screen only
 * after a grant, that an interstitial shown first still opens the screen once, and that the rate,
 * more-apps and share buttons send their intents. Buttons are driven by raw touch events, and
 * results are read from the shadow's queue of started activities. Camera features, permission
 * grants and launch_activity's static ad fields must be set before open().
 */
package alert.flashoncallandsms.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alert.flashoncallandsms.flashoncall.flash_on_call.Flash_on_call_activity;
import alert.flashoncallandsms.flashoncall.flash_on_clap.Flash_on_clap;
import alert.flashoncallandsms.flashoncall.flash_on_shake.MainAccelerometer;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * The seven permissions the gate asks for; the gate test expects the request to hold exactly
     * these, in this order.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    /**
     * The Robolectric application: its shadow grants permissions, and its package manager shadow
     * sets camera features and rationale answers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<launch_activity> controller;
    private launch_activity activity;

    @Before
    public void setUp() {
        // adShowCount, canShowAd and interstitialAd are static on launch_activity, so they are
        // reset here rather than left to a fresh activity.
        launch_activity.adShowCount = 0;
        launch_activity.canShowAd = false;
        // Flash is on by default; withoutFlashCallAndLedButtonsSwapRoles turns it off before
        // opening the screen.
        setFlash(true);
    }

    @After
    public void tearDown() {
        // controller stays null if a test fails before open(); otherwise the activity is taken
        // back down through pause, stop and destroy.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void setFlash(boolean flash) {
        // The camera is always reported as present; only the flash feature varies between tests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // touch listeners are ready for findViewById and dispatch.
        controller = Robolectric.buildActivity(launch_activity.class).setup();
        activity = controller.get();
    }

    private void touch(int id, int action) {
        long t = SystemClock.uptimeMillis();
        // obtain(downTime, eventTime, action, x, y, metaState) places the touch at (1,1) inside
        // the view; recycle() afterwards returns the event to the pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        activity.findViewById(id).dispatchTouchEvent(e);
        e.recycle();
    }

    /** Presses and releases the button; returns the class name of the screen it opened, or null. */
    private String tap(int id) {
        // Down then up, as a finger would: the press look is applied on down, and the action
        // happens on release.
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
        return opened();
    }

    /** The next screen started, passing over the host's permission prompts. */
    private String opened() {
        Intent next;
        // Started intents that name no component are skipped until one names a class or the queue
        // is empty, so a pending permission request never counts as an opened screen.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    private int image(int id) {
        // getCreatedFromResId gives the drawable resource the button's image was loaded from, so
        // it can be compared with R.drawable ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void featureButtonsOpenTheirScreensWithFlash() {
        // With every permission granted up front, each tap goes straight to its screen without the
        // permission gate.
        shadowOf(app).grantPermissions(PERMS);
        open();
        // Each tap drains the queue up to its own screen, so the four checks don't see each
        // other's intents.
        assertEquals(Flash_on_call_activity.class.getName(), tap(R.id.call));
        assertEquals(Flash_led_activity.class.getName(), tap(R.id.led_btn));
        assertEquals(Flash_on_clap.class.getName(), tap(R.id.flash_clap));
        assertEquals(MainAccelerometer.class.getName(), tap(R.id.flash_shake));
    }

    @Test
    public void withoutFlashCallAndLedButtonsSwapRoles() {
        setFlash(false);
        shadowOf(app).grantPermissions(PERMS);
        open();
        // With no flash, the call button takes the LED image and the "Flash Light" label and opens
        // the LED screen, while the LED button takes the call image and label and opens the call
        // screen.
        assertEquals(R.drawable.led_off, image(R.id.call));
        assertEquals("Flash Light", text(R.id.call_text).getText().toString());
        assertEquals(R.drawable.flash_off_call, image(R.id.led_btn));
        assertEquals("Flash Alerts", text(R.id.led_btn_text).getText().toString());
        assertEquals(Flash_led_activity.class.getName(), tap(R.id.call));
        assertEquals(Flash_on_call_activity.class.getName(), tap(R.id.led_btn));
    }

    @Test
    public void permissionGateRequestsThenOpensOnGrantOnly() {
        // No permissions are granted in this test, so every feature tap hits the gate.
        open();
        ShadowActivity shadow = shadowOf(activity);
        // A rationale is due: the dialog comes first, and its continue button makes the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // While permissions are missing, the tap opens nothing, and with a rationale due no
        // request is made yet.
        assertNull(tap(R.id.flash_shake));
        assertNull(shadow.getLastRequestedPermission());
        // getLatestDialog returns the dialog shown most recently, here the rationale dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.continue1).performClick();
        assertFalse(dialog.isShowing());
        // Request code 0 is also the code passed back to onRequestPermissionsResult below.
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        assertEquals(java.util.Arrays.asList(PERMS),
                java.util.Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // Every entry is PERMISSION_DENIED: the denial must open nothing and must show the toast.
        int[] denied = new int[PERMS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(0, PERMS, denied);
        assertNull(opened());
        assertEquals("Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",
                ShadowToast.getTextOfLatestToast());

        // No rationale: the request is made at once; a grant opens the chosen screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        assertNull(tap(R.id.flash_clap));
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PERMS.length, shadow.getLastRequestedPermission().requestedPermissions.length);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission
        // counts as granted.
        activity.onRequestPermissionsResult(0, PERMS, new int[PERMS.length]);
        // The grant opens the screen tapped before the request, the clap screen, and not the shake
        // screen tapped earlier.
        assertEquals(Flash_on_clap.class.getName(), opened());
    }

    /** An interstitial that is loaded and closes as soon as it shows; its reloads fail, as offline. */
    private static class OfflineAd extends InterstitialAd {
        /**
         * The listener is kept so that show() and loadAd() can call it directly, without the ad
         * SDK.
         */
        private AdListener listener;
        /**
         * Counts loadAd calls: the first three report a load failure, and later calls do nothing.
         */
        private int failures;

        OfflineAd(Context context) {
            super(context);
        }

        /**
         * Always loaded, so launch_activity takes its show path.
         */
        @Override public boolean isLoaded() {
            return true;
        }

        @Override public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override public void show() {
            // Closes at once, so the close handling runs inside show().
            listener.onAdClosed();
        }

        @Override public void loadAd(AdRequest request) {
            // The postfix compares before it increments: calls with failures at 0, 1 and 2 fail,
            // and from the fourth call on nothing happens.
            if (failures++ < 3) listener.onAdFailedToLoad(2);
        }
    }

    @Test
    public void anAdBeforeAScreenOpensItOnceWhenTheReloadFails() {
        shadowOf(app).grantPermissions(PERMS);
        open();
        // Assigned after open(), so it replaces any interstitial the activity set up during setup.
        launch_activity.interstitialAd = new OfflineAd(activity);
        // The clap screen opens, a second opened() finds nothing, and the count is 1: the close
        // and the failed reloads together start the screen only once.
        assertEquals(Flash_on_clap.class.getName(), tap(R.id.flash_clap));
        assertNull(opened());
        assertEquals(1, launch_activity.adShowCount);
    }

    @Test
    public void rateMoreAndShareOpenTheirIntents() {
        open();
        ShadowActivity shadow = shadowOf(activity);
        // Only ACTION_UP is sent, since these three buttons act on release.
        touch(R.id.rate_us, MotionEvent.ACTION_UP);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=alert.flashoncallandsms.flashoncall", rate.getDataString());

        touch(R.id.more_apps, MotionEvent.ACTION_UP);
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the search prefix is checked, not the publisher name that follows it.
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));

        touch(R.id.share_app, MotionEvent.ACTION_UP);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Get flash alerts on calls and SMS, a torch, and flash on clap or shake: "
                + "market://details?id=alert.flashoncallandsms.flashoncall", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Flash alerts on calls and SMS", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    }

    @Test
    public void pressShowsPressedLookAndReleaseOrCancelRestoresIt() {
        shadowOf(app).grantPermissions(PERMS);
        open();
        // Pressed labels turn blue and released labels turn green.
        int blue = activity.getResources().getColor(R.color.blue);
        int green = activity.getResources().getColor(R.color.green_highlight);
        // Each row holds the button id, its label id, the pressed image and the released image.
        int[][] buttons = {
                {R.id.call, R.id.call_text, R.drawable.flash_on_call, R.drawable.flash_off_call},
                {R.id.led_btn, R.id.led_btn_text, R.drawable.led_on, R.drawable.led_off},
                {R.id.flash_clap, R.id.flash_clap_text, R.drawable.clap_on, R.drawable.clap_off},
                {R.id.flash_shake, R.id.flash_shake_text, R.drawable.shake_on, R.drawable.shake_off},
                {R.id.rate_us, R.id.rate_us_text, R.drawable.rate_on, R.drawable.rate_off},
                {R.id.share_app, R.id.share_app_text, R.drawable.share_on, R.drawable.share_off},
                {R.id.more_apps, R.id.more_apps_text, R.drawable.more_on, R.drawable.more_off}};
        for (int[] b : buttons) {
            // Each button is pressed twice, so both CANCEL and UP are shown to restore the
            // released look.
            for (int end : new int[] {MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP}) {
                touch(b[0], MotionEvent.ACTION_DOWN);
                assertEquals(b[2], image(b[0]));
                assertEquals(blue, text(b[1]).getCurrentTextColor());
                touch(b[0], end);
                assertEquals(b[3], image(b[0]));
                assertEquals(green, text(b[1]).getCurrentTextColor());
            }
        }
    }
}

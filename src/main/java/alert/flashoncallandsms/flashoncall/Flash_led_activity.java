/*
 * Runs the LED flashlight screen. A toggle switches the camera torch, a horizontal snapping list
 * picks SOS or a digit 0 to 9, and two buttons open the screen-light and disco-light screens,
 * sometimes after an interstitial ad. Torch changes go through updateTorch, which gives feedback,
 * sets keep-screen-on, starts TorchService and posts a SettingsState on the Otto bus;
 * produceSettingsState supplies the same state to a subscriber that registers later. onResume
 * registers the bus, applies any pending permission result, arms the auto-off alarm and registers
 * the battery receiver, and onPause unregisters the bus and both receivers. ledOn, persistence and
 * selectedIndex are read and written across these paths.
 */
package alert.flashoncallandsms.flashoncall;

import alert.flashoncallandsms.flashoncall.events.FlagHolder;
import alert.flashoncallandsms.flashoncall.events.ServiceHolder;
import alert.flashoncallandsms.flashoncall.events.SettingsState;
import alert.flashoncallandsms.flashoncall.led_flash_types.Discolight;
import alert.flashoncallandsms.flashoncall.led_flash_types.Screenlight;
import alert.flashoncallandsms.flashoncall.permission.CameraPermission;
import alert.flashoncallandsms.flashoncall.service.TorchService;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.List;

public class Flash_led_activity extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Checks whether another app holds the camera by opening it and releasing it at once. A
     * RuntimeException from Camera.open returns true; a successful open or any other Throwable
     * returns false. Only onStart calls it, and only below API 23.
     */
    public boolean isCameraBusy() {

        // Cleared first so that the catch blocks release only a Camera opened by this call.
        camera = null;
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.release();
            }
        } catch (final RuntimeException ignored) {
            if (camera != null) {
                camera.release();
            }
            return true;
        } catch (final Throwable ignored) {
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }

    private Camera camera;
    private boolean hasFlash;
    private ToggleButton toggleButton;
    private ImageView ledImage;
    Button screenLightButton, discoLightButton;
    TextView batteryText;
    ImageView backButton,batteryImage;
    LinearLayout batteryLayout;
    /**
     * The snapping list whose selected position becomes the torch pattern index sent in
     * SettingsState.
     */
    private SnappingRecyclerView recyclerView;
    /**
     * ledOn is the switch state that updateTorch acts on; the torch is requested only when it is
     * true and camera permission is held.
     */
    private boolean ledOn, autoOn;
    private SharedPreferences prefs;
    /**
     * When true, onStop leaves TorchService running while ledOn is true; it is also sent in every
     * SettingsState.
     */
    private boolean persistence;
    Vibrator vibrator;
    /**
     * Holds the last feedback sound; it is released before each new one is created and again in
     * onDestroy.
     */
    private MediaPlayer player;
    /**
     * autoOffReceiver is non-null only from an onResume that armed the alarm until the next
     * onPause.
     */
    BroadcastReceiver autoOffReceiver, batteryReceiver;
    final String tag = "FLSHLGHT_MAIN_ACTIVITY";
    private final Bus bus = ServiceHolder.getInstance();
    /**
     * One-shot results set by onRequestPermissionsResult; applyPermissionState acts on them and
     * then clears both.
     */
    private boolean permissionDenied, permissionGranted;
    /**
     * False until the first onResume has run, which selects the initial scroll offset instead of
     * restoring savedScrollPosition.
     */
    private boolean resumed = false;
    private boolean returnedFromSettings = false;
    final int settingsRequestCode = 111;
    int vibrateDuration = 25;
    /**
     * Adapter position of the highlighted item, -1 before any selection.
     */
    private int selectedIndex = -1;
    /**
     * lastSelectedIndex starts at -2 so that it cannot equal the initial selectedIndex of -1
     * before a drag records a value. 2817 is the scroll position used on the first resume, and
     * savedScrollPosition is set back to it after every resume.
     */
    int lastSelectedIndex = -2, savedScrollPosition = 2817;
    /**
     * 1 opens Screenlight and 2 opens Discolight; it is 0 until a button is pressed, and then
     * openSelectedLight opens nothing.
     */
    private int lightMode;

    /**
     * On a cancelled touch of the switch, sets the battery panel's visibility to match ledOn. It
     * returns false, so the switch still handles the touch itself.
     */
    class BatteryTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    batteryLayout.setVisibility(ledOn ? View.VISIBLE : View.INVISIBLE);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * With camera permission the switch sets ledOn directly. Without permission, turning the
     * switch on only requests permission, and ledOn is then set through onRequestPermissionsResult
     * and applyPermissionState; turning it off does nothing.
     */
    class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            if (CameraPermission.hasCameraPermission(Flash_led_activity.this)) {
                ledOn = isChecked;
                updateTorch();
            } else {
                if (isChecked) {
                    CameraPermission.requestCameraPermission(Flash_led_activity.this);
                }
            }
        }
    }

    /**
     * Used by the non-cancelable camera-busy dialog in onStart, so pressing OK there closes the
     * screen.
     */
    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            finish();
        }
    }

    /**
     * Registered in onResume for the broadcast that AutoOffAlarmReceiver sends when the timeout
     * alarm fires; it forces the switch and the torch off.
     */
    class FlashUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ledOn = false;
            toggleButton.setChecked(false);
            updateTorch();
        }
    }

    /**
     * Only a RESULT_OK for request 111 sets returnedFromSettings; other results are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case settingsRequestCode:
                    returnedFromSettings = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the fade animation to the finish that super.onBackPressed starts.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.led_activity_main);
        // Keeps the screen on from creation onward; updateTorch later sets or clears the same flag
        // to match the torch.
        if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Launching with the "sttngs_back" extra set to true has the same effect as a RESULT_OK
        // from request 111.
        if (getIntent().getBooleanExtra("sttngs_back", false)) {
            returnedFromSettings = true;
        }
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags default to true when they have never been stored.
        autoOn = prefs.getBoolean("auto_on", true);
        persistence = prefs.getBoolean("persistence", true);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        ledImage = (ImageView) findViewById(R.id.led_image);
        toggleButton = (ToggleButton) findViewById(R.id.switcher);
        batteryLayout = (LinearLayout) findViewById(R.id.bat_lvl_lay);
        batteryText = (TextView) findViewById(R.id.bat_lvl_tv);
        batteryImage = (ImageView) findViewById(R.id.bat_lvl_img);
        screenLightButton = (Button) findViewById(R.id.screen_light);
        discoLightButton = (Button) findViewById(R.id.disco_light);

        screenLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The torch is switched off before leaving, and lightMode records which screen
                // showAdThenLaunch should open.
                ledOn = false;
                toggleButton.setChecked(false);

                lightMode = 1;

                showAdThenLaunch();
            }
        });
        discoLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ledOn = false;
                toggleButton.setChecked(false);

                lightMode = 2;

                showAdThenLaunch();
            }
        });

        // Hidden until updateTorch turns the torch on.
        batteryLayout.setVisibility(View.INVISIBLE);
        toggleButton.setOnTouchListener(new BatteryTouchListener());
        recyclerView = (SnappingRecyclerView) findViewById(R.id.SnappingRecyclerView);
        recyclerView.setVertical(false);
        // The adapter receives 11 labels: "SOS" followed by the digits 0 to 9.
        final TextAdapter adapter = new TextAdapter(buildSosItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnViewSelectedListener(new ViewSelectedListener());
        recyclerView.addOnScrollListener(new ScrollStateListener());
    }

    /**
     * An ad is considered when canShowAd is false and no ad has yet been shown, or when canShowAd
     * is true after at least one ad. For example, canShowAd false with adShowCount 0 takes the ad
     * path, while canShowAd false with adShowCount 1 opens the light screen at once. The screen
     * also opens at once when the shared interstitial is null or not loaded.
     */
    private void showAdThenLaunch() {

        // Shows the interstitial ad when allowed; the light screen opens once the ad is done or failed
        if ((!launch_activity.canShowAd && launch_activity.adShowCount == 0)
                || (launch_activity.canShowAd && launch_activity.adShowCount > 0)) {

            if (launch_activity.interstitialAd!=null) {
                if (launch_activity.interstitialAd.isLoaded()) {
                    // The listener is set before show() at the end, so its callbacks are in place
                    // when show() runs.
                    launch_activity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failure still opens the chosen screen, then requests a fresh ad
                            // with the same test devices.
                            openSelectedLight();
                            launch_activity.adRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                    .build();
                            launch_activity.interstitialAd.loadAd(launch_activity.adRequest);
                        }

                        @Override
                        public void onAdClosed() {

                            openSelectedLight();
                            // Counts the shown ad and starts launch_activity's shared adTimer
                            // before the next ad is loaded.
                            launch_activity.adShowCount++;
                            launch_activity.adTimer.start();
                            launch_activity.adRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                    .build();
                            // This listener ends with the ad, so a failed reload opens nothing.
                            launch_activity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {});
                            launch_activity.interstitialAd.loadAd(launch_activity.adRequest);

                        }
                    });
                    launch_activity.interstitialAd.show();
                }else{
                    openSelectedLight();
                }
            } else {
                openSelectedLight();
            }

        }else{

            openSelectedLight();

        }
    }

    /**
     * Uses the application context for the launch and the same fade transition as the back press.
     */
    private void openSelectedLight() {

        if (lightMode==1) {
            startActivity(new Intent(getApplicationContext(), Screenlight.class));
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }else if (lightMode==2) {
            startActivity(new Intent(getApplicationContext(), Discolight.class));
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }
    }

    private List<String> buildSosItems() {
        final List<String> items = new ArrayList<>();
        items.add("SOS");
        // i runs from 0 through 9 inclusive, which gives ten digit labels after "SOS".
        for (int i = 0; i <= 9; i++) {
            items.add("" + i);
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops TorchService whatever persistence is set to, and frees the last feedback sound.
        stopService(new Intent(this, TorchService.class));
        if (player != null) player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener here matters because onResume runs applyPermissionState before
        // adding it back, so the setChecked calls made there do not re-enter
        // SwitchCheckedListener.
        toggleButton.setOnCheckedChangeListener(null);
        // Paired with bus.register(this) in onResume.
        bus.unregister(this);
        // Stores the first visible position so that the next onResume scrolls back to it.
        savedScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // onResume always creates batteryReceiver, so it is unregistered on each pause. The
        // auto-off receiver exists only when the timeout was 60 minutes or less, and it is set to
        // null so that a later pause does not unregister it a second time.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (autoOffReceiver != null) {
            unregisterReceiver(autoOffReceiver);
            autoOffReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 is handled here. A single granted result sets permissionGranted; anything
        // else, including an empty result array, sets permissionDenied. applyPermissionState acts
        // on the result at once.
        switch (requestCode) {
            case 0:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = false;
                    permissionGranted = true;
                } else {
                    permissionDenied = true;
                    permissionGranted = false;
                }
                applyPermissionState();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Turns the pending permission flags into a switch and torch state, then clears them. When
     * neither flag is set, as on an ordinary onResume, it only calls updateTorch with the current
     * ledOn.
     */
    private void applyPermissionState() {
        // Denied, and the CAMERA rationale check returned false: a dialog is
        // shown, and which one depends on hasFlash.
        if (permissionDenied && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // A device without a flash gets the custom dialog, whose OK button turns the switch
            // off. A device with a flash gets a non-cancelable alert explaining the denial.
            if (!hasFlash) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                dialog.setContentView(R.layout.custom_dialog4);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Button button = (Button) (dialog.findViewById(R.id.oki));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dialog.cancel();
                        ledOn = false;
                        toggleButton.setChecked(false);
                    }
                });
                dialog.show();
            } else {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(Flash_led_activity.this, R.style.MyAlertDialogStyle);
                builder.setTitle(R.string.permissions).setMessage(R.string.content_camera_permission_denied)
                        .setCancelable(false).setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                });
                builder.show();
            }
            // Both dialog branches leave the switch off, just as the plain-denial branch below
            // does.
            ledOn = false;
            toggleButton.setChecked(ledOn);
        } else if (permissionDenied) {
            ledOn = false;
            toggleButton.setChecked(ledOn);
        } else if (permissionGranted) {
            ledOn = true;
            toggleButton.setChecked(ledOn);
        }
        // Runs on every path, so the LED image, the feedback and the posted SettingsState always
        // follow ledOn.
        updateTorch();
        permissionDenied = false;
        permissionGranted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here lets the bus deliver produceSettingsState to subscribers while the
        // screen is resumed; onPause unregisters.
        bus.register(this);
        // Applied before the switch listener is attached so that its setChecked calls do not go
        // through SwitchCheckedListener.
        applyPermissionState();
        toggleButton.setOnCheckedChangeListener(new SwitchCheckedListener());
        // The timeout is in minutes and defaults to 30. Values above 60 arm no alarm and register
        // no auto-off receiver.
        int mins = prefs.getInt("off_tout", 30);
        if (mins <= 60) {
            // The same request code and target are used on every resume, so each resume replaces
            // the pending alarm instead of adding another.
            final PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, AutoOffAlarmReceiver.class), 0);
            final AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms. Limiting mins to 60
            // keeps the product far inside the int range.
            Integer millis = mins * 60 * 1000;
            // The API is chosen by SDK level: the inexact set before KitKat, setExact up to
            // Marshmallow, and setExactAndAllowWhileIdle from Marshmallow on, so the alarm also
            // fires in Doze.
            if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, alarmIntent);
            } else if (VERSION.SDK_INT >= VERSION_CODES.KITKAT
                    && VERSION.SDK_INT < VERSION_CODES.M) {
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, alarmIntent);
            } else if (VERSION.SDK_INT >= VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, alarmIntent);
            }
            // The receiver exists only while the screen is resumed, so an alarm that fires while
            // paused switches nothing off here.
            autoOffReceiver = new FlashUpdateReceiver();
            this.registerReceiver(autoOffReceiver, new IntentFilter("flashlight.updatebroadcast"));
        }
        batteryReceiver = new BroadcastReceiver() {

            @SuppressLint({ "DefaultLocale", "SetTextI18n" })
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // For example, level 42 with scale 100 gives 42.0 and shows "42%". The thresholds
                // are strict, so exactly 85 shows bat80 and exactly 20 shows bat_min. If both
                // extras are missing, -1 / -1 gives 100.
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                float levelPr = ((float) level / scale) * 100;
                batteryText.setText(String.format("%d", (long) levelPr) + "%");

                if (levelPr > 85) {
                    batteryImage.setImageResource(R.mipmap.bat100);
                } else if (levelPr > 50) {
                    batteryImage.setImageResource(R.mipmap.bat80);
                } else if (levelPr > 20) {
                    batteryImage.setImageResource(R.mipmap.bat50);
                } else {
                    batteryImage.setImageResource(R.mipmap.bat_min);
                }
            }
        };
        // Battery-changed is a sticky broadcast, so the receiver runs right away with the current
        // level and the text is filled in without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The first resume scrolls to 2817 with a -100 pixel offset; later resumes return to the
        // position that onPause saved.
        if (resumed) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(savedScrollPosition);
        } else {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(2817, -100);
        }
        // Reset after use; onPause overwrites it before the next resume.
        savedScrollPosition = 2817;
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Reacts only to auto_on and persistence. A persistence change is also posted on the bus
        // as a FlagHolder. The listener is registered only between onStart and onStop.
        if (key.equals("auto_on")) {
            autoOn = sharedPref.getBoolean(key, false);
        } else if (key.equals("persistence")) {
            persistence = sharedPref.getBoolean(key, false);
            bus.post(new FlagHolder(persistence));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        prefs.registerOnSharedPreferenceChangeListener(this);
        if (hasFlash) { /* below API 23 the camera may be held by another app; warn unless our torch service holds it */
            // The busy probe runs before the service check, so it opens the camera even when
            // TorchService is the holder; the service check then suppresses the warning in that
            // case.
            if (VERSION.SDK_INT < VERSION_CODES.M && isCameraBusy()
                    && !TorchService.isServiceRunning(Flash_led_activity.this, TorchService.class)) {

                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle(this.getString(R.string.camera_busy_title))
                        .setCancelable(false)
                        .setMessage(this.getString(R.string.camera_busy_message))
                        .setPositiveButton(R.string.ok, new FinishClickListener());
                builder.show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // The service keeps running after onStop only when ledOn and persistence are both true,
        // and onDestroy stops it in any case.
        if (ledOn == false || persistence == false) {
            stopService(new Intent(this, TorchService.class));
        }
    }

    class ViewSelectedListener implements SnappingRecyclerView.OnViewSelectedListener {
        @Override
        public void onViewSelected(View view, final int position) {

            // The same vibration and sound that updateTorch gives; updateTorch runs at the end of
            // this method and gives them again.
            vibrator.vibrate(vibrateDuration);
            // One sound at a time: the last one is released before the next is made.
            if (player != null) player.release();
            player = MediaPlayer.create(Flash_led_activity.this, R.raw.lightoff);
            player.start();
            // The old item is dimmed only when the selection moves to a different position. findViewByPosition
            // returns null for a position not laid out, and that case is skipped.
            if (selectedIndex!=position) {
                View previousSelectedView = recyclerView.getLayoutManager().findViewByPosition(selectedIndex);
                if (previousSelectedView != null) {
                    ((TextView) previousSelectedView.findViewById(R.id.item_tview))
                            .setTextColor(ContextCompat.getColor(Flash_led_activity.this, R.color.text_lght));
                    previousSelectedView.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle1);
                }
            }
            final TextView itemView = (TextView) view.findViewById(R.id.item_tview);
            // Set before updateTorch so that the posted SettingsState carries the new position.
            selectedIndex = position;
            itemView.setTextColor(ContextCompat.getColor(Flash_led_activity.this, R.color.green_highlight));
            view.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle2);
            updateTorch();
        }
    }

    /**
     * Removes the highlight from the selected item while the user drags, and restores it if the
     * list settles without a new selection.
     */
    class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Only positions above 0 are recorded and dimmed here; a selection at position 0
                // or the initial -1 is left as it is.
                if (selectedIndex>0) {
                    lastSelectedIndex = selectedIndex;
                    View previousSelectedView = Flash_led_activity.this.recyclerView.getLayoutManager().findViewByPosition(selectedIndex);
                    if (previousSelectedView != null) {
                        ((TextView) previousSelectedView.findViewById(R.id.item_tview))
                                .setTextColor(ContextCompat.getColor(Flash_led_activity.this, R.color.text_lght));
                        previousSelectedView.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle1);
                    }
                }
            }
            // The restore happens only when no new selection arrived during the scroll. For
            // example, a drag from position 5 that snaps back leaves lastSelectedIndex and
            // selectedIndex both at 5, and item 5 is highlighted again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastSelectedIndex==selectedIndex) {
                View lastSelectedView = Flash_led_activity.this.recyclerView.getLayoutManager().findViewByPosition(selectedIndex);
                if (lastSelectedView != null) {
                    ((TextView) lastSelectedView.findViewById(R.id.item_tview))
                            .setTextColor(ContextCompat.getColor(Flash_led_activity.this, R.color.green_highlight));
                    lastSelectedView.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle2);
                }
            }
        }
    }

    /**
     * Hands the current torch state to TorchService when it registers on the bus, since the state
     * posted right after startService comes before the service exists.
     */
    @Produce
    public SettingsState produceSettingsState() {
        // selectedIndex % 11 maps positions onto the 11 labels; for example, position 13 gives 2.
        // Before any selection, Java's -1 % 11 gives -1.
        return new SettingsState(ledOn && CameraPermission.hasCameraPermission(this), persistence, selectedIndex % 11);
    }

    /**
     * Every call vibrates and plays the sound, even when ledOn has not changed. When ledOn and
     * camera permission both hold, it keeps the screen on, shows the battery panel, starts
     * TorchService and posts SettingsState(true, ...). Otherwise it clears the keep-screen-on flag
     * and posts SettingsState(false, ...).
     */
    private void updateTorch() {
        ledImage.setImageResource(ledOn ? R.drawable.ic_led_on : R.drawable.ic_led_off);
        vibrator.vibrate(vibrateDuration);
        if (player != null) player.release();
        player = MediaPlayer.create(Flash_led_activity.this, R.raw.lightoff);
        player.start();
        if (ledOn && CameraPermission.hasCameraPermission(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On a device without a flash, the custom dialog appears, but the code below still
            // runs and starts the service; the dialog's OK button then turns the switch off.
            if (!hasFlash) {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                dialog.setContentView(R.layout.custom_dialog4);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Button button = (Button) (dialog.findViewById(R.id.oki));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dialog.cancel();
                        ledOn = false;
                        toggleButton.setChecked(false);
                    }
                });
                dialog.show();
            }
            batteryLayout.setVisibility(View.VISIBLE);
            startService(new Intent(this, TorchService.class));
            bus.post(new SettingsState(true, persistence, selectedIndex % 11));

        } else {
            // When ledOn is true but permission is missing, the battery panel keeps its current
            // visibility.
            if (!ledOn) {
                batteryLayout.setVisibility(View.INVISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bus.post(new SettingsState(false, persistence, selectedIndex % 11));
        }
    }
}

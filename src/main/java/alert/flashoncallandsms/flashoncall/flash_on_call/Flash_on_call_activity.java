/*
 * Runs the main screen that turns flash alerts on and off and opens the settings. onCreate
 * restores the on/off toggle from the "flash_alert" preference, then starts or stops the call and
 * SMS services to match, and ToggleClickListener repeats that work on each tap. The shared
 * preferences and their single editor are set up in onCreate, so every preference method here
 * needs onCreate to have run first. Touching the settings icon can show an interstitial ad held in
 * launch_activity's static fields, and settings open when the ad closes or fails.
 */
package alert.flashoncallandsms.flashoncall.flash_on_call;

import alert.flashoncallandsms.flashoncall.R;
import alert.flashoncallandsms.flashoncall.launch_activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Flash_on_call_activity extends Activity {
    // Variables used in class operation.
    private boolean hasFlash;
    /**
     * Its checked state is the on/off state the user sees; it is kept equal to the stored
     * "flash_alert" value.
     */
    private ToggleButton powerToggle;
    private TextView statusText;
    /**
     * Static, so every instance of this activity shares the last preferences object set by
     * onCreate.
     */
    private static SharedPreferences prefs;
    /**
     * Created once in onCreate and reused by each call to setFlashAlertPref.
     */
    private SharedPreferences.Editor editor;

    /**
     * Opens the settings menu.
     */
    private void openSettings() {
        Intent intent = new Intent(Flash_on_call_activity.this, Flash_on_call_settings_activity.class);
        Flash_on_call_activity.this.startActivity(intent);
        // Applies the fade animations to the transition into the settings screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sets the setting click listener.
     */
    private void setSettingsClickListener() {
        // The icon shares the toggle's listener, but that listener only acts on the btPower id, so
        // a click here does nothing in it; the touch listener set in onCreate opens the settings.
        ImageView imageview_settings = (ImageView) findViewById(R.id.setting);
        imageview_settings.setOnClickListener(clickListener);
    }

    /**
     * Sets the flash alert application preference.
     *
     * @param newValue flash alert state to be set.
     */
    public void setFlashAlertPref(boolean newValue) {
        editor.putBoolean("flash_alert", newValue);
        // commit writes synchronously, so the value is stored before the caller goes on to start
        // or stop services.
        editor.commit();
    }

    /**
     * Gets the flash alert state preference of the application.
     *
     * @return true is enabled, false otherwise.
     */
    public boolean isFlashAlertEnabled() {
        // Defaults to true, so on a fresh install with no stored value the alerts count as on.
        return prefs.getBoolean("flash_alert", true);
    }

    /**
     * Gets the call state preference of the application.
     *
     * @return true is enabled, false otherwise.
     */
    public boolean isCallEnabled() {
        // Missing key counts as enabled, so the call service starts by default.
        return prefs.getBoolean("call", true);
    }

    /**
     * Gets the SMS state preference of the application.
     *
     * @return true is enabled, false otherwise.
     */
    public boolean isSmsEnabled() {
        // Missing key counts as enabled, so the SMS service starts by default.
        return prefs.getBoolean("sms", true);
    }

    /**
     * Starts the call service.
     */
    public void startCallService() {
        // If the service is already running, this does not create a second instance, so its
        // receiver stays registered only once.
        startService(new Intent(Flash_on_call_activity.this, CallEvent_receiver.class));
    }

    /**
     * Stops the call service.
     */
    public void stopCallService() {
        // Stopping leads to CallEvent_receiver.onDestroy, which asks any running flasher to stop
        // and unregisters its receiver.
        stopService(new Intent(Flash_on_call_activity.this, CallEvent_receiver.class));
    }

    /**
     * Starts the SMS service.
     */
    public void startSmsService() {
        startService(new Intent(Flash_on_call_activity.this, SMSEvent_receiver.class));
    }

    /**
     * Stops the SMS service.
     */
    public void stopSmsService() {
        stopService(new Intent(Flash_on_call_activity.this, SMSEvent_receiver.class));
    }

    /**
     * Checks the availability of the camera.
     */
    public void checkCameraFeature() {
        // Checks for a camera, not a flash; a device with a camera but no flash passes and is told
        // so through the status text instead.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getApplicationContext(), "This device has no Flash!", Toast.LENGTH_SHORT).show();
            finish();
            // Ends the process, so nothing after this check in onCreate runs on a device without a
            // camera.
            System.exit(0);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    ImageView backIcon;
    Button layoutButton;
    ImageView settingsIcon; TextView settingsText;
    /**
     * Built with the instance, so it exists before onCreate hands it to the toggle and the
     * settings icon.
     */
    View.OnClickListener clickListener = new ToggleClickListener();

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Keeps the screen on while this activity's window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        prefs = getSharedPreferences("data1", Context.MODE_PRIVATE);
        editor = prefs.edit();
        setContentView(R.layout.flash_on_call_main);

        // Only changes the status text; the services are still started or stopped when there is no
        // flash.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Runs after setContentView, so the layout is already set when the toast shows and the
        // activity finishes.
        checkCameraFeature();

        backIcon = (ImageView) findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flash_on_call_activity.this.onBackPressed();
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
                .build();

        mAdView.loadAd(adRequest);

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives null; the ad view is hidden, though the request above has
        // already been made.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            mAdView.setVisibility(View.GONE);
        }

        statusText = (TextView) findViewById(R.id.tvNotifi);
        powerToggle = (ToggleButton) findViewById(R.id.btPower);
        layoutButton = (Button) findViewById(R.id.lin_lay);

        powerToggle.setOnClickListener(clickListener);
        // Restores the last stored state; a missing key gives checked.
        powerToggle.setChecked(isFlashAlertEnabled());

        if (powerToggle.isChecked()) {
            // Writes true back, so a first launch with no stored key leaves "flash_alert"
            // explicitly true.
            setFlashAlertPref(true);

            if (!hasFlash) {
                statusText.setText(R.string.error_camera_unavailable);
            } else {
                statusText.setText("Flash Alert Service is turned on");
            }

            // Each service starts only if its own switch is on, e.g. calls on and SMS off starts
            // only the call service.
            if (isCallEnabled()) {
                startCallService();
            }
            if (isSmsEnabled()) {
                startSmsService();
            }
        }
        else if (!powerToggle.isChecked()) {
            if (!hasFlash) {
                statusText.setText(R.string.error_camera_unavailable);
            } else {
                statusText.setText("Flash Alert Service is turned off");
            }

            // Turning off stops both services whatever the call and SMS switches say, then stores
            // false.
            stopCallService();
            stopSmsService();

            setFlashAlertPref(false);
        }

        setSettingsClickListener();
        // The layout button background follows the restored toggle state.
        if (powerToggle.isChecked()) {
            layoutButton.setBackgroundResource(R.drawable.servc_run);
        }
        else {
            layoutButton.setBackgroundResource(R.drawable.servc_off);
        }

        settingsIcon = (ImageView) findViewById(R.id.setting);
        settingsText = (TextView) findViewById(R.id.setting_text);
        settingsIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing down highlights the icon, lifting up opens the settings, possibly after
                // an ad, and a cancel only restores the normal look.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        settingsIcon.setImageResource(R.drawable.setngs_clk);
                        settingsText.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case MotionEvent.ACTION_UP:
                        try {
                            // Blocks the UI thread for 200 ms before the settings are opened.
                            Thread.sleep(200);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        // Show the interstitial before opening the settings when the ad counters allow it.
                        if ((!launch_activity.canShowAd && launch_activity.adShowCount == 0) || (launch_activity.canShowAd && launch_activity.adShowCount > 0)) {
                            // The gate passes when canShowAd is false with adShowCount 0, or
                            // canShowAd is true with a count such as 2; canShowAd true with count
                            // 0, or false with count 1, opens the settings at once.
                            if (launch_activity.interstitialAd != null) {
                                // Only a loaded ad is shown; otherwise the settings open straight
                                // away.
                                if (launch_activity.interstitialAd.isLoaded()) {
                                    // The listener is set before show so the close or failure
                                    // callbacks reach it and open the settings.
                                    launch_activity.interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            // A failure still opens the settings, then requests a
                                            // fresh ad for the next time.
                                            openSettings();
                                            launch_activity.adRequest = new AdRequest.Builder()
                                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                    .addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
                                                    .build();
                                            launch_activity.interstitialAd.loadAd(launch_activity.adRequest);
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            openSettings();
                                            // Counting the shown ad and starting adTimer changes
                                            // what the gate above decides on the next touch.
                                            launch_activity.adShowCount++;
                                            launch_activity.adTimer.start();
                                            launch_activity.adRequest = new AdRequest.Builder()
                                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                    .addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
                                                    .build();
                                            // This listener ends with the ad, so a failed reload opens nothing.
                                            launch_activity.interstitialAd.setAdListener(new AdListener() {});
                                            launch_activity.interstitialAd.loadAd(launch_activity.adRequest);
                                        }
                                    });
                                    // The settings open from onAdClosed once the user closes the
                                    // ad.
                                    launch_activity.interstitialAd.show();
                                }
                                else {
                                    openSettings();
                                }
                            }
                            else {
                                openSettings();
                            }
                        }
                        else {
                            openSettings();
                        }
                        // Restores the normal icon and text colour after an up event, whichever
                        // path opened the settings.
                        settingsIcon.setImageResource(R.drawable.settings);
                        settingsText.setTextColor(getResources().getColor(R.color.green_highlight));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        settingsIcon.setImageResource(R.drawable.settings);
                        settingsText.setTextColor(getResources().getColor(R.color.green_highlight));
                        break;
                }
                // Consuming every event keeps the view from handling the touch itself, so the
                // click listener on this icon never fires.
                return true;
            }
        });
    }

    /**
     * Only the btPower id has a case, so any other view sharing this listener is ignored.
     */
    class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btPower:
                    // The ToggleButton has already flipped its checked state when onClick runs, so
                    // this reads the new state.
                    if (powerToggle.isChecked()) {

                        // Stored before the services start, so AutoStart later sees the same on
                        // state.
                        setFlashAlertPref(true);
                        powerToggle.setBackgroundResource(R.drawable.screen_strt);
                        layoutButton.setBackgroundResource(R.drawable.servc_run);

                        if (!hasFlash) {
                            statusText.setText(R.string.error_camera_unavailable);
                        } else {
                            statusText.setText("Flash Alert Service is turned on");
                        }

                        if (isCallEnabled()) {
                            startCallService();
                        }
                        if (isSmsEnabled()) {
                            startSmsService();
                        }

                    }
                    else if (!powerToggle.isChecked()) {

                        // Stored as false, so AutoStart no longer starts either service.
                        setFlashAlertPref(false);
                        powerToggle.setBackgroundResource(R.drawable.screenoff);
                        layoutButton.setBackgroundResource(R.drawable.servc_off);

                        if (!hasFlash) {
                            statusText.setText(R.string.error_camera_unavailable);
                        } else {
                            statusText.setText("Flash Alert Service is turned off");
                        }

                        // Both services stop regardless of the call and SMS switches.
                        stopCallService();
                        stopSmsService();
                    }
                    break;

            }
        }

    }
}

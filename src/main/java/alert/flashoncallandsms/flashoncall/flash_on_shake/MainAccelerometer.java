package alert.flashoncallandsms.flashoncall.flash_on_shake;

import alert.flashoncallandsms.flashoncall.R;
import alert.flashoncallandsms.flashoncall.launch_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;

/**
 * Screen that toggles the torch on every shake reported by ShakeDetector. Detection is started in
 * onResume and stopped in onStop and onDestroy.
 */
public class MainAccelerometer extends Activity implements ShakeListener {
    ImageView settingsButton;
    TextView settingsText, statusText, noFlashText;
    ImageView backButton;
    private Camera camera;
    String cameraId;
    Camera.Parameters cameraParams;
    CameraManager cameraManager;
    Button shakeGifButton;
    AnimationDrawable shakeAnimation;


    private void openSettings() {
        startActivity(new Intent(getApplicationContext(),
                Shake_settings.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  /* Transition between the activities*/
    }

    /**
     * Opens the camera only once and caches its parameters for the torch path below API 23. A
     * failed open is swallowed, leaving camera and cameraParams null.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    private boolean hasFlash;
    /**
     * On API 23 and above this uses the camera from openCamera (a held camera cannot be opened
     * twice), opening it only if that failed, and gives the preview a SurfaceTexture target before
     * startPreview. Below 23 it reuses the camera and parameters cached by openCamera. Any
     * exception is swallowed, so on failure flashOn keeps its old value.
     */
    private void turnFlashOn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (camera == null)
                    camera = Camera.open();

                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                SurfaceTexture mSurfaceTexture = new SurfaceTexture(
                        0);
                try {
                    camera.setPreviewTexture(mSurfaceTexture);
                } catch (IOException e1) {
                }
                camera.startPreview();
                flashOn=true;
            }else {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
                flashOn=true;
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Mirrors turnFlashOn with FLASH_MODE_OFF and stopPreview. Errors are swallowed here too, so
     * on failure flashOn keeps its old value.
     */
    private void turnFlashOff() {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (camera == null)
                    camera = Camera.open();

                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                SurfaceTexture mSurfaceTexture = new SurfaceTexture(
                        0);
                try {
                    camera.setPreviewTexture(mSurfaceTexture);
                } catch (IOException e1) {
                }
                camera.stopPreview();
                flashOn=false;
            }else {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                flashOn=false;
            }

        }catch(Exception ignored){ }
    }
    /**
     * Records what this activity last set, not what the hardware reports. onShake reads it to
     * decide which way to toggle.
     */
    private boolean flashOn=false;

    @Override
    public void onShake(float force) {
        if(flashOn){
            turnFlashOff();
        }else {
            turnFlashOn();
        }
    }

    @Override
    public void onAccelerometerChanged(float x, float y, float z) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  /* Transition between the activities*/
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {                                      /* Keep the screen on while this activity is shown*/
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
//Creating an object of Camera2 and getting camera id in case of API 21 or above
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The first id in the list is taken. An empty list throws, the exception is
                    // caught below, and cameraId stays null.
                    cameraId = cameraManager.getCameraIdList()[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
/** Load the banner ad and hide it when there is no network connection */
        AdView adView = (AdView) this.findViewById(R.id.adView);                /* Build Ad request for test devices*/
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EAA60EF0D5188CA9238AB4503F477FF1").build();
        adView.loadAd(adRequest);
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. The banner request has already been
        // made before this check.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {             /* if there is no internet conection then just hide the ad view*/
            adView.setVisibility(View.GONE);
        }
//        if is flash available else disable buttons.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // The saved sensitivity applies from the start, not only once its bar moves.
        Shake_settings.sensitivityLevel = getSharedPreferences("SETTINGS", MODE_PRIVATE).getInt("speedval", Shake_settings.sensitivityLevel);
        // open the camera and get the camera params
        openCamera();
        backButton = (ImageView) findViewById(R.id.back);
         shakeGifButton=(Button)findViewById(R.id.shake_gif);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        settingsButton = (ImageView) findViewById(R.id.setting);
        settingsText = (TextView) findViewById(R.id.setting_text);
        statusText = (TextView) findViewById(R.id.status);
        noFlashText = (TextView)findViewById(R.id.no_flash);
        /*Set the flash animation and button according to flash availability.*/
        if (!hasFlash) {
            // Without a flash the status and animation are hidden, but the shake detector is still
            // started in onResume.
            noFlashText.setVisibility(View.VISIBLE);
            noFlashText.setText(R.string.error_flash_unavailable1);
            statusText.setVisibility(View.INVISIBLE);
            shakeGifButton.setVisibility(View.INVISIBLE);
        }else {

            noFlashText.setVisibility(View.GONE);
            // shakegif must be an animation-list drawable, because the background is cast to
            // AnimationDrawable next.
            shakeGifButton.setBackgroundResource(R.drawable.shakegif);
            /*Getting backgrtound from Button*/
            shakeAnimation = (AnimationDrawable) shakeGifButton.getBackground();
            shakeAnimation.start();
        }

/**The code below runs when the settings button is touched:
         * it highlights the button while pressed and, on release, shows an
         * interstitial ad when one is due before opening the settings.       */
        settingsButton.setOnTouchListener(new View.OnTouchListener() {    /* Open settings page*/

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the whole gesture. The pressed look is set on DOWN and
                // restored on both UP and CANCEL.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        settingsButton.setImageResource(R.drawable.setngs_clk);
                        settingsText.setTextColor(getResources().getColor(R.color.blue));
                        break;

                    case MotionEvent.ACTION_UP:

                        try {                                               /* Sleep for some time*/
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // && binds tighter than ||, so an ad is due when canShowAd is false and
                        // adShowCount is 0, or canShowAd is true and adShowCount is above 0. For
                        // example: false,0 → due; false,2 → not due; true,0 → not due; true,3 →
                        // due.
                        if (!launch_activity.canShowAd && launch_activity.adShowCount == 0 || launch_activity.canShowAd && launch_activity.adShowCount > 0) {     /*decide whether an interstitial ad is due*/
                            if (launch_activity.interstitialAd != null) {

                                if (launch_activity.interstitialAd.isLoaded()) {           /*if the interstitial ad is loaded*/
                                    // The listener is installed before the show call, so the
                                    // callbacks below open settings themselves.
                                    launch_activity.interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            openSettings();                 /* Add code to be executed when an ad request fails.*/
                                            launch_activity.adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("EAA60EF0D5188CA9238AB4503F477FF1").build();

                                            launch_activity.interstitialAd.loadAd(launch_activity.adRequest);

                                        }

                                        @Override
                                        public void onAdClosed() {
                                            openSettings();
                                            // Counting the show and restarting adTimer here feeds
                                            // the due check above on later touches.
                                            launch_activity.adShowCount++;
                                            launch_activity.adTimer.start();          /* start or restart timer for ad*/
                                            launch_activity.adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("EAA60EF0D5188CA9238AB4503F477FF1").build();
                                            // This listener ends with the ad, so a failed reload opens nothing. Load the next interstitial.
                                            launch_activity.interstitialAd.setAdListener(new AdListener() {});
                                            launch_activity.interstitialAd.loadAd(launch_activity.adRequest);      /*Reload an ad and it will be loaded in background*/

                                        }

                                    });
                                    // In this branch settings are opened only from the callbacks,
                                    // not directly, so this screen stays until one of them runs.
                                    launch_activity.interstitialAd.show();  /*Show the interstitial ad*/
                                }else{
                                    openSettings();}
                            } else {
                                openSettings();
                            }

                        } else {
                            openSettings();

                        }
                        // Runs right after the ad or settings call, so the normal look is restored
                        // even while this activity is finishing.
                        settingsButton.setImageResource(R.drawable.settings);
                        settingsText.setTextColor(getResources().getColor(R.color.green_highlight));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        settingsButton.setImageResource(R.drawable.settings);
                        settingsText.setTextColor(getResources().getColor(R.color.green_highlight));
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop normally stops detection first; this check avoids a second unregister.
        if (ShakeDetector.isRunning()) {
            ShakeDetector.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // on pause release the camera
        if (camera != null) {
            // The camera is released on every pause so it is not held while the screen is hidden;
            // onResume opens it again.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
        // isSensorAvailable also stores this activity as the detector's context, and start needs
        // that context. It must run before start.
        if (ShakeDetector.isSensorAvailable(this)) {
            ShakeDetector.start(this);
        }
    }

    @Override
    public void onStop() {
        // Stopping here and starting in onResume ties shake detection to the visible screen.
        super.onStop();

        if (ShakeDetector.isRunning()) {
            ShakeDetector.stop();
        }
    }
}

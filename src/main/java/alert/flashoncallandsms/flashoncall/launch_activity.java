/*
 * Acts as the home screen: four feature buttons open other activities, and three more open a store
 * page, a share chooser and a store search. On Android 6.0 and later, a feature tap with any of
 * seven permissions missing asks for them. It stores the wanted screen in selectedFeature, and
 * onRequestPermissionsResult opens that screen once all are granted. Otherwise the tap passes an
 * interstitial gate kept in the static adShowCount and canShowAd, which adTimer holds shut for a
 * minute after each closed ad. The screen then opens from an ad callback or at once. Without a
 * camera flash, the call and LED buttons swap icons, labels and targets.
 */
package alert.flashoncallandsms.flashoncall;

import alert.flashoncallandsms.flashoncall.flash_on_call.Flash_on_call_activity;
import alert.flashoncallandsms.flashoncall.flash_on_clap.Flash_on_clap;
import alert.flashoncallandsms.flashoncall.flash_on_shake.MainAccelerometer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The static ad fields belong to the class, not the instance. A second instance of this activity
 * in the same process therefore reads and replaces the same interstitial, request, timer and
 * counters as the first.
 */
public class launch_activity extends Activity {

    /**
     * Each of the seven buttons pairs with the TextView of the same name below. Its touch listener
     * shows an on drawable on ACTION_DOWN and restores the off drawable on ACTION_UP or
     * ACTION_CANCEL, so the press look depends on one of those two events arriving.
     */
    ImageButton callButton;
    ImageButton clapButton;
    ImageButton shakeButton;
    ImageButton ledButton;
    ImageButton shareButton;
    ImageButton moreButton;
    ImageButton rateButton;

    /**
     * Labels turn blue on ACTION_DOWN and return to green_highlight on release or cancel, in step
     * with their buttons' drawables. Without a flash, onCreate also rewrites callText and ledText
     * to match the swapped targets.
     */
    TextView callText;
    TextView clapText;
    TextView shakeText;
    TextView ledText;
    TextView shareText;
    TextView moreText;
    TextView rateText;
    /**
     * Counts interstitials closed since the class was loaded; only the onAdClosed callbacks
     * increment it. Together with canShowAd it decides the gate in every feature tap: 0 lets the
     * first ad through, and any larger value also needs canShowAd to be true. Nothing in this
     * class resets it.
     */
    public static int adShowCount=0;
    /**
     * Starts false, is held false by adTimer's onTick, and turns true only in onFinish, a minute
     * after a closed ad started the timer. Because it is static it keeps its value across new
     * instances, while adTimer itself is rebuilt in each onCreate.
     */
    public static boolean canShowAd=false;

    /**
     * Read in onCreate from the package manager's camera-flash feature. When it is false, onCreate
     * installs the swapped no-flash listeners for the call and LED buttons instead of the usual
     * pair.
     */
    private boolean hasFlash;
    /**
     * Holds the most recent rationale dialog so that its two click listeners can dismiss it. Each
     * call of requestPermissionsOrShowDialog that takes the rationale path overwrites it with a
     * new Dialog.
     */
    Dialog permissionDialog;

    /**
     * Set to 1 by each feature tap that finds a permission missing, just before the request. The
     * rationale dialog reads it to choose its message and to decide whether Not now shows the
     * settings toast.
     */
    int permissionDenied=0;
    /** The request code that requestPermissionsOrShowDialog passes and results are matched on. */
    public static int permissionRequestCode=0;

    /**
     * 0 means nothing chosen yet. 1 to 4 are set by the call and LED handlers (swapped without a
     * flash) and by the clap and shake handlers. They are read only in onRequestPermissionsResult.
     */
    private int selectedFeature;

    /**
     * Built in onCreate as a 60-second countdown that ticks every 50 ms, and started by every
     * onAdClosed callback. It is static, so the callbacks reach whichever timer the latest
     * onCreate assigned.
     */
    public static CountDownTimer adTimer;

    /**
     * Holds the latest request passed to interstitialAd.loadAd. Each reload in a listener builds a
     * fresh request and stores it here before loading.
     */
    public static AdRequest adRequest;

    /**
     * The single interstitial used by every feature tap. onCreate creates and loads it, and each
     * tap replaces its listener before showing it, so only the latest tap's callbacks react when
     * the ad closes.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Starts MainAccelerometer with no extras. The shake button's direct path and its ad callbacks
     * all come through here, while onRequestPermissionsResult builds its own intent for the same
     * class.
     */
    private void openShakeActivity() {
        Intent shakeAct = new Intent(getApplicationContext(),
                MainAccelerometer.class);
        startActivity(shakeAct);
    }

    /**
     * Starts Flash_on_clap with no extras. The clap button's direct path and its ad callbacks call
     * it, while a grant after a permission request opens the same class from
     * onRequestPermissionsResult.
     */
    private void openClapActivity() {
        Intent clapAct = new Intent(getApplicationContext(),
                Flash_on_clap.class);
        startActivity(clapAct);
    }

    /**
     * Starts Flash_led_activity; the LED button uses it, on every path, when the device has a
     * camera flash.
     */
    private void openLedActivity() {
        Intent ledAct = new Intent(getApplicationContext(),
                Flash_led_activity.class);
        startActivity(ledAct);
    }

    /**
     * Starts Flash_on_call_activity; the call button uses it, on every path, when the device has a
     * camera flash.
     */
    private void openCallActivity() {
        Intent callAct = new Intent(getApplicationContext(),
                Flash_on_call_activity.class);
        startActivity(callAct);
    }

    /**
     * Does the same as openCallActivity. Only the no-flash LED button calls it, because that
     * button takes over the call screen when the device lacks a flash.
     */
    private void openCallActivityAlt() {
        Intent callAct = new Intent(getApplicationContext(),
                Flash_on_call_activity.class);
        startActivity(callAct);
    }

    /**
     * Does the same as openLedActivity. Only the no-flash call button calls it, since without a
     * flash the call button opens the LED screen.
     */
    private void openLedActivityAlt() {
        Intent ledAct = new Intent(getApplicationContext(),
                Flash_led_activity.class);
        startActivity(ledAct);
    }



    /**
     * If any of the seven shouldShowRequestPermissionRationale checks returns true, a custom dialog is shown
     * first and only its Continue button asks the system. Otherwise the system request is made at
     * once. Both paths request the same seven permissions with permissionRequestCode. A new Dialog is
     * built on each call and replaces the one held in permissionDialog.
     */
    private void requestPermissionsOrShowDialog() {
        // The chain of || stops at the first permission that returns true. The platform returns
        // true for a permission the user denied before without choosing not to be asked again. It
        // returns false for one never asked or permanently denied, so both of those cases go to
        // the direct request in the else branch.
        if ((ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) ||
                (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) ||
                (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) ||
                (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) ||
                (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS))) {


            // Built with the activity as its context, since a Dialog must attach to an activity
            // window to be shown.
            permissionDialog = new Dialog(launch_activity.this);
            // requestWindowFeature must come before setContentView; the platform throws if a
            // window feature is requested after content has been added.
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(R.layout.permissions_dialog);

            // These lookups search the dialog's own inflated layout, so notnow, dialogtext and
            // continue1 must be ids in permissions_dialog. A missing id returns null and fails at
            // the first setText or setOnClickListener below.
            TextView notNowButton = (TextView) permissionDialog.findViewById(R.id.notnow);

            TextView dialogText=(TextView) permissionDialog.findViewById(R.id.dialogtext);

            // Chooses between the two wordings by permissionDenied: 0 gives the first message and
            // any other value gives the second.
            if(permissionDenied==0){
                dialogText.setText("To Open Flashlight and Camera on your device, allow FlashLight Alert On Call & SMS to Access flash");
            }else{
                dialogText.setText("To Open Flashlight and Camera from your device, allow FlashLight Alert On Call & SMS to Access flash");
            }

            TextView continueButton = (TextView) permissionDialog.findViewById(R.id.continue1);

            // Not now makes no system request, so onRequestPermissionsResult is not called and no
            // screen opens. selectedFeature keeps the value the tap stored until a later tap
            // overwrites it.
            notNowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
if(permissionDenied==1) {
    Toast.makeText(getApplicationContext(), "Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight", Toast.LENGTH_LONG).show();
}
                    permissionDialog.dismiss();

                }
            });

            // On the rationale path, Continue is the only control that reaches the system prompt.
            // The system then answers through onRequestPermissionsResult with
            // permissionRequestCode as the request code.
            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Keep this list identical to the direct request below.
                    // onRequestPermissionsResult needs every entry granted. The dialog is closed
                    // right after, and the system prompt appears separately.
                    ActivityCompat.requestPermissions(launch_activity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.CAMERA
                                    , Manifest.permission.RECORD_AUDIO
                                    , Manifest.permission.READ_PHONE_STATE
                                    , Manifest.permission.READ_SMS
                                    , Manifest.permission.RECEIVE_SMS}
                            , permissionRequestCode);


                    permissionDialog.dismiss();

                }
            });


            // show returns at once, so the tap handler goes on to store selectedFeature while the
            // dialog is still up. By the time Continue leads to a result, that choice is already
            // in place.
            permissionDialog.show();


        }else {

            // With no rationale due, the system prompt is requested straight away. The result
            // arrives later through onRequestPermissionsResult, after the tap handler has returned
            // and set selectedFeature.
            ActivityCompat.requestPermissions(launch_activity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.CAMERA
                            , Manifest.permission.RECORD_AUDIO
                            , Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.READ_SMS
                            , Manifest.permission.RECEIVE_SMS}
                    , permissionRequestCode);

        }
    }



    /**
     * Loads the layout, then wires everything in this order: the native ad, the view lookups, the
     * flash-dependent call and LED listeners, the other five listeners, the interstitial, and last
     * adTimer. Listeners built early refer to interstitialAd and adTimer, which are assigned later
     * in this method. They read those fields only when a touch or ad callback runs, after onCreate
     * has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_activity);

        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible. The version
        // check passes on any device at or above Ice Cream Sandwich.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


       // The native ad starts loading at once. sample_image, in the same layout, stands in for the
       // ad until a load succeeds.
       final NativeExpressAdView nativeAdView = (NativeExpressAdView) findViewById(R.id.adViewnative);
        nativeAdView.loadAd(new AdRequest.Builder()
                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                .build());

        // The listener swaps visibility between the ad view and sample_image: a load shows the ad
        // and hides the image, and a close reverses that. A failed load is not overridden, so
        // visibility stays as the layout set it.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nativeAdView.setVisibility(View.VISIBLE);
                findViewById(R.id.sample_image).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdClosed() {
                nativeAdView.setVisibility(View.INVISIBLE);
                findViewById(R.id.sample_image).setVisibility(View.VISIBLE);
                super.onAdClosed();
            }


        });






        // All fourteen lookups must succeed against activity_launch_activity, because the
        // listeners below dereference each field with no null check.
        callButton = (ImageButton) findViewById(R.id.call);
        clapButton = (ImageButton) findViewById(R.id.flash_clap);
        shakeButton = (ImageButton) findViewById(R.id.flash_shake);
        ledButton = (ImageButton) findViewById(R.id.led_btn);
        shareButton = (ImageButton) findViewById(R.id.share_app);
        moreButton = (ImageButton) findViewById(R.id.more_apps);
        rateButton = (ImageButton) findViewById(R.id.rate_us);

        callText = (TextView) findViewById(R.id.call_text);
        clapText = (TextView) findViewById(R.id.flash_clap_text);
        shakeText = (TextView) findViewById(R.id.flash_shake_text);
        ledText = (TextView) findViewById(R.id.led_btn_text);
        shareText = (TextView) findViewById(R.id.share_app_text);
        moreText = (TextView) findViewById(R.id.more_apps_text);
        rateText = (TextView) findViewById(R.id.rate_us_text);

        // The answer depends only on the device, so it is read once here, and each later branch in
        // onCreate relies on this single value.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Without a flash, the call and LED buttons trade roles. callButton gets the LED icons and
        // the Flash Light label and opens Flash_led_activity. ledButton gets the call icons and
        // the Flash Alerts label and opens Flash_on_call_activity. Each listener's selectedFeature
        // follows the screen it opens, not the button it sits on.
        if (!hasFlash) {
            callButton.setImageResource(R.drawable.led_off);
            callText.setText("Flash Light");
            ledText.setText("Flash Alerts");
            ledButton.setImageResource(R.drawable.flash_off_call);
            // Follows the shape of every feature button: ACTION_DOWN shows the pressed look,
            // ACTION_UP acts and then restores the idle look, and ACTION_CANCEL only restores it.
            // In this no-flash version the idle and pressed drawables are led_off and led_on.
            callButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Actions other than these three, such as ACTION_MOVE, fall through the
                    // switch. They are still consumed by the return at the end of the method.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            callButton.setImageResource(R.drawable.led_on);
                            callText.setTextColor(getResources().getColor(R.color.blue));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try {
                                // The 200 ms pause runs on the main thread inside the touch
                                // callback. The pressed drawable and blue label set on ACTION_DOWN
                                // therefore stay on screen at least that long after release,
                                // before the action and the reset below.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Runtime permissions start at Android 6.0 (API 23). Below that the
                            // listed permissions come with the install, so the tap goes straight
                            // to the ad gate in the else branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // check that all required permissions are granted
                                if((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)) {
                                    // ask request
                                    permissionDenied=1;
                                    // This no-flash button opens the LED screen, so a later grant
                                    // opens it through selectedFeature 2.
                                    requestPermissionsOrShowDialog();
                                    selectedFeature=2;

                                } else {

                                    // && binds tighter than ||, so this reads (!canShowAd &&
                                    // adShowCount == 0) || (canShowAd && adShowCount > 0). At a
                                    // fresh start, false and 0 make it true, so the first ad may
                                    // show. After one closed ad, adShowCount 1 and canShowAd false
                                    // during the minute make it false, so the screen opens
                                    // directly. When adTimer finishes, true and 1 make it true
                                    // again.
                                    if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                        if ((interstitialAd != null)) {
                                            if ((interstitialAd.isLoaded())) {

                                                // The listener passed here opens the chosen screen
                                                // from both onAdFailedToLoad and onAdClosed, so the
                                                // screen opens on either callback. Only onAdClosed
                                                // counts a shown ad and starts the cool-down. Both
                                                // callbacks then build a new adRequest and load it;
                                                // onAdClosed first sets a listener that does nothing, so a
                                                // reload that fails later opens no screen again.
                                                interstitialAd.setAdListener(new AdListener() {

                                                    @Override
                                                    public void onAdLoaded() {}

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {

                                                        openLedActivityAlt();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.loadAd(adRequest);
                                                    }

                                                    @Override
                                                    public void onAdClosed() {

                                                        openLedActivityAlt();

                                                        adShowCount++;

                                                        adTimer.start();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.setAdListener(new AdListener() {});
                                                        interstitialAd.loadAd(adRequest);

                                                    }

                                                });



                                                // The listener was replaced just above, before show.
                                                // Whichever of onAdClosed or onAdFailedToLoad fires
                                                // next therefore belongs to this tap and opens the
                                                // LED screen.
                                                interstitialAd.show();

                                            }else{
                                                // When interstitialAd.isLoaded() is false, the screen opens
                                                // at once with no ad and no change to the counters.
                                                openLedActivityAlt();
                                            }
                                        }
                                    }
                                    else{

                                        // The gate is shut during the one-minute cool-down. The
                                        // LED screen opens at once and no ad is attempted, so
                                        // adShowCount does not grow.
                                        openLedActivityAlt();}

                                    // overridePendingTransition takes effect on the transition
                                    // just requested. Here it follows every outcome of the gate,
                                    // whether that outcome started the screen or showed the ad.
                                    overridePendingTransition(R.anim.fade_in,
                                            R.anim.fade_out);

                                }

                            } else {


                                // Pre-6.0 path: there is no permission check, but the gate, ad
                                // handling and LED target are the same as in the branch above.
                                if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                    if (interstitialAd != null) {
                                        if ((interstitialAd.isLoaded())) {

                                            // Mirrors the listener in the 6.0 branch: open the LED
                                            // screen on close or on a failed reload, count the
                                            // close, start adTimer, and reload with a fresh
                                            // request.
                                            interstitialAd.setAdListener(new AdListener() {

                                                @Override
                                                public void onAdLoaded() {}

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {

                                                   openLedActivityAlt();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.loadAd(adRequest);
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    openLedActivityAlt();

                                                    // Incremented only on close, not on failure, so an
                                                    // ad that never appeared leaves the gate exactly as
                                                    // it was.
                                                    adShowCount++;

                                                    // start begins the one-minute cool-down, and its
                                                    // ticks hold canShowAd false, so taps after this
                                                    // close skip the ad until onFinish.
                                                    adTimer.start();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.setAdListener(new AdListener() {});
                                                    interstitialAd.loadAd(adRequest);

                                                }

                                            });





                                            interstitialAd.show();
                                        }else{
                                            openLedActivityAlt();
                                        }
                                    }
                                }
                                else{
                                    openLedActivityAlt();}

                                overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);

                            }

                            // The reset runs on every path through ACTION_UP: after the ad is
                            // shown, after a screen is started, or after a permission request. The
                            // button therefore returns to led_off once the finger lifts.
                            callButton.setImageResource(R.drawable.led_off);
                            callText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }

                        // Cancel arrives, for example, when a parent view takes over the gesture.
                        // It only restores the idle look, and nothing opens.
                        case MotionEvent.ACTION_CANCEL: {
                            callButton.setImageResource(R.drawable.led_off);
                            callText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }
                    }
                    // Returning true consumes every event, which lets this listener receive the
                    // ACTION_UP that follows ACTION_DOWN. Because of this, the view's own click
                    // handling does not run.
                    return true;
                }
            });

            // This mirrors the call button above for the no-flash case. The LED button opens
            // Flash_on_call_activity, and its permission branch stores selectedFeature 1.
            ledButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Here the pressed and idle drawables are flash_on_call and
                            // flash_off_call. They match the call icons this button borrows in the
                            // no-flash layout.
                            ledButton.setImageResource(R.drawable.flash_on_call);
                            ledText.setTextColor(getResources().getColor(R.color.blue));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // check that all required permissions are granted
                                if((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)) {
                                    // ask request
                                    permissionDenied=1;
                                    // requestPermissions receives all seven names even when only
                                    // one is missing. The system skips prompts for those already
                                    // granted and reports them as granted in grantResults, so the
                                    // all-granted check can still pass.
                                    requestPermissionsOrShowDialog();
                                    selectedFeature=1;

                                } else {

                                    // Uses the same gate as the other feature taps. Here, a pass
                                    // with a loaded ad shows the ad and defers
                                    // Flash_on_call_activity to the ad's close or failed-reload
                                    // callback.
                                    if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                        if ((interstitialAd != null)) {
                                            if ((interstitialAd.isLoaded())) {

                                                interstitialAd.setAdListener(new AdListener() {

                                                    @Override
                                                    public void onAdLoaded() {}

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {

                                                       openCallActivityAlt();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.loadAd(adRequest);
                                                    }

                                                    @Override
                                                    public void onAdClosed() {

                                                        // Every tap listener keeps the same order on close:
                                                        // open the screen, count, start the timer, then
                                                        // reload.
                                                        openCallActivityAlt();

                                                        adShowCount++;

                                                        adTimer.start();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.setAdListener(new AdListener() {});
                                                        interstitialAd.loadAd(adRequest);

                                                    }

                                                });



                                                // show hands the display to the ad, and the tap
                                                // handler continues to the reset below while the ad
                                                // is up.
                                                interstitialAd.show();

                                            }else{
                                                // No ad is loaded yet, so Flash_on_call_activity
                                                // opens at once. The loaded check runs again on the
                                                // next tap.
                                                openCallActivityAlt();
                                            }
                                        }
                                    }
                                    else{

                                        // Inside the cool-down, the gate sends the tap straight to
                                        // Flash_on_call_activity.
                                        openCallActivityAlt();}

                                    overridePendingTransition(R.anim.fade_in,
                                            R.anim.fade_out);

                                }

                            } else {


                                // Pre-6.0 no-flash LED path: the gate and ad handling of the
                                // branch above, with no permission step.
                                if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                    if (interstitialAd != null) {
                                        if ((interstitialAd.isLoaded())) {

                                            interstitialAd.setAdListener(new AdListener() {

                                                @Override
                                                public void onAdLoaded() {}

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {

                                                  openCallActivityAlt();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.loadAd(adRequest);
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    openCallActivityAlt();

                                                    adShowCount++;

                                                    adTimer.start();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.setAdListener(new AdListener() {});
                                                    interstitialAd.loadAd(adRequest);

                                                }

                                            });





                                            interstitialAd.show();
                                        }else{
                                            openCallActivityAlt();
                                        }
                                    }
                                }
                                else{
                                    openCallActivityAlt();}

                                overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);

                            }

                            // The idle look for the no-flash LED button is flash_off_call, the
                            // same drawable onCreate set when it swapped the icons.
                            ledButton.setImageResource(R.drawable.flash_off_call);
                            ledText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            ledButton.setImageResource(R.drawable.flash_off_call);
                            ledText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }
                    }
                    return true;
                }
            });
        } else {

            // With a flash present, the call button keeps its own flash_on_call and flash_off_call
            // icons and opens Flash_on_call_activity through openCallActivity.
            callButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            callButton.setImageResource(R.drawable.flash_on_call);
                            callText.setTextColor(getResources().getColor(R.color.blue));
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // This version split repeats in each of the six feature handlers. Only
                            // the half for 6.0 and later can reach requestPermissionsOrShowDialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // check that all required permissions are granted
                                if((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)) {
                                    // ask request
                                    permissionDenied=1;
                                    requestPermissionsOrShowDialog();
                                    // 1 tells onRequestPermissionsResult to open
                                    // Flash_on_call_activity. It is stored after the request call,
                                    // which works because the result arrives only after this
                                    // handler returns.
                                    selectedFeature=1;

                                } else {

                                    // The same gate expression appears in each of the twelve
                                    // feature branches. Changing the cool-down rule means changing
                                    // all twelve, together with adTimer.
                                    if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                        if ((interstitialAd != null)) {
                                            if ((interstitialAd.isLoaded())) {

                                                interstitialAd.setAdListener(new AdListener() {

                                                    @Override
                                                    public void onAdLoaded() {}

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {

                                                        openCallActivity();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        // The retry reuses the same interstitialAd, and only
                                                        // a close replaces this listener. Another failed
                                                        // load therefore runs this callback again and opens
                                                        // Flash_on_call_activity once more.
                                                        interstitialAd.loadAd(adRequest);
                                                    }

                                                    @Override
                                                    public void onAdClosed() {

                                                        openCallActivity();

                                                        // After the first close, the count stays above zero,
                                                        // so from then on only canShowAd decides the gate.
                                                        // Further increments do not change the outcome.
                                                        adShowCount++;

                                                        adTimer.start();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.setAdListener(new AdListener() {});
                                                        interstitialAd.loadAd(adRequest);

                                                    }

                                                });



                                                // While the ad is up, the call screen waits for this
                                                // listener's close or failure callback.
                                                interstitialAd.show();

                                            }else{
                                                // The loaded check failed, so the screen opens at
                                                // once, with no count and no timer.
                                                openCallActivity();
                                            }
                                        }
                                    }
                                    else{

                                        openCallActivity();}

                                    overridePendingTransition(R.anim.fade_in,
                                            R.anim.fade_out);

                                }

                            } else {


                                // Pre-6.0: the same gate and target as above, without the
                                // permission check.
                                if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                    if (interstitialAd != null) {
                                        if ((interstitialAd.isLoaded())) {

                                            interstitialAd.setAdListener(new AdListener() {

                                                @Override
                                                public void onAdLoaded() {}

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {

                                                    openCallActivity();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.loadAd(adRequest);
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    openCallActivity();

                                                    adShowCount++;

                                                    adTimer.start();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.setAdListener(new AdListener() {});
                                                    interstitialAd.loadAd(adRequest);

                                                }

                                            });





                                            interstitialAd.show();
                                        }else{
                                            openCallActivity();
                                        }
                                    }
                                }
                                else{
                                    openCallActivity();}

                                overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);

                            }

                            // Restores flash_off_call and green_highlight on every path through
                            // ACTION_UP.
                            callButton.setImageResource(R.drawable.flash_off_call);
                            callText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            callButton.setImageResource(R.drawable.flash_off_call);
                            callText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }
                    }
                    return true;
                }
            });

            // With a flash present, the LED button keeps led_on and led_off and opens
            // Flash_led_activity. Its permission path stores 2.
            ledButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ledButton.setImageResource(R.drawable.led_on);
                            ledText.setTextColor(getResources().getColor(R.color.blue));
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // check that all required permissions are granted
                                if((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) ||
                                        (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)) {
                                    // ask request
                                    permissionDenied=1;
                                    requestPermissionsOrShowDialog();
                                    // 2 maps to Flash_led_activity in onRequestPermissionsResult,
                                    // the same class openLedActivity starts.
                                    selectedFeature=2;

                                } else {

                                    // The gate for the LED screen is identical to the call
                                    // button's. The ad, counter and timer are shared, so an ad
                                    // closed after a call tap also shuts this gate for the minute.
                                    if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                        if ((interstitialAd != null)) {
                                            if ((interstitialAd.isLoaded())) {

                                                interstitialAd.setAdListener(new AdListener() {

                                                    @Override
                                                    public void onAdLoaded() {}

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {

                                                        // A failed reload opens Flash_led_activity and then
                                                        // tries again with a fresh request that lists two
                                                        // test devices.
                                                        openLedActivity();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.loadAd(adRequest);
                                                    }

                                                    @Override
                                                    public void onAdClosed() {

                                                        // On close, Flash_led_activity opens before the
                                                        // close is counted and the cool-down starts.
                                                        openLedActivity();

                                                        adShowCount++;

                                                        adTimer.start();

                                                        adRequest = new AdRequest.Builder()
                                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                                .build();


                                                        interstitialAd.setAdListener(new AdListener() {});
                                                        interstitialAd.loadAd(adRequest);

                                                    }

                                                });



                                                interstitialAd.show();

                                            }else{
                                                openLedActivity();
                                            }
                                        }
                                    }
                                    else{

                                        openLedActivity();}

                                    // Fade animations follow whichever of the three gate outcomes
                                    // ran above.
                                    overridePendingTransition(R.anim.fade_in,
                                            R.anim.fade_out);

                                }

                            } else {


                                // Pre-6.0 flash-present LED path: the same gate and target, with
                                // no permission step.
                                if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                    if (interstitialAd != null) {
                                        if ((interstitialAd.isLoaded())) {

                                            interstitialAd.setAdListener(new AdListener() {

                                                @Override
                                                public void onAdLoaded() {}

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {

                                                    openLedActivity();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.loadAd(adRequest);
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    openLedActivity();

                                                    adShowCount++;

                                                    adTimer.start();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.setAdListener(new AdListener() {});
                                                    interstitialAd.loadAd(adRequest);

                                                }

                                            });





                                            interstitialAd.show();
                                        }else{
                                            openLedActivity();
                                        }
                                    }
                                }
                                else{
                                    openLedActivity();}

                                overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);

                            }

                            // Restores led_off and green_highlight once the action has run or the
                            // request has been made.
                            ledButton.setImageResource(R.drawable.led_off);
                            ledText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            ledButton.setImageResource(R.drawable.led_off);
                            ledText.setTextColor(getResources().getColor(
                                    R.color.green_highlight));
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        // The clap button is the same on every device: clap_on and clap_off, target Flash_on_clap,
        // selectedFeature 3. It is wired after the if/else, so hasFlash does not affect it.
        clapButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        clapButton
                                .setImageResource(R.drawable.clap_on);
                        clapText.setTextColor(getResources().getColor(
                                R.color.blue));
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        try {
                            // Holds the pressed look for 200 ms on the main thread, as the other
                            // buttons do.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // check that all required permissions are granted
                            if((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)) {
                                // ask request
                                permissionDenied=1;
                                requestPermissionsOrShowDialog();
                                // 3 maps to Flash_on_clap in onRequestPermissionsResult.
                                selectedFeature=3;

                            } else {


                                // The clap gate uses the interstitial, counter and timer shared
                                // with every other feature button.
                                if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                    if (interstitialAd != null) {
                                        if ((interstitialAd.isLoaded())) {

                                            interstitialAd.setAdListener(new AdListener() {

                                                @Override
                                                public void onAdLoaded() {}

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {

                                                    // A failed reload opens Flash_on_clap and then
                                                    // retries the load with a new request.
                                                    openClapActivity();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.loadAd(adRequest);
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    // On close, Flash_on_clap opens, then the count
                                                    // grows and the cool-down starts.
                                                    openClapActivity();

                                                    adShowCount++;

                                                    adTimer.start();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.setAdListener(new AdListener() {});
                                                    interstitialAd.loadAd(adRequest);

                                                }

                                            });



                                            // The clap screen waits for this tap's listener while
                                            // the ad is on screen.
                                            interstitialAd.show();

                                        } else {
                                            // No loaded ad: Flash_on_clap opens at once and the
                                            // counters stay unchanged.
                                            openClapActivity();
                                        }
                                    }
                                } else {

                                    // The gate is shut during the cool-down, so the clap screen
                                    // opens without an ad.
                                    openClapActivity();
                                }

                                overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);

                            }

                        } else {


                            // Pre-6.0 clap path: the same gate and ad handling, with no permission
                            // check.
                            if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                if (interstitialAd != null) {
                                    if ((interstitialAd.isLoaded())) {

                                        interstitialAd.setAdListener(new AdListener() {

                                            @Override
                                            public void onAdLoaded() {}

                                            @Override
                                            public void onAdFailedToLoad(int errorCode) {

                                                openClapActivity();

                                                adRequest = new AdRequest.Builder()
                                                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                        .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                        .build();


                                                interstitialAd.loadAd(adRequest);
                                            }

                                            @Override
                                            public void onAdClosed() {

                                                openClapActivity();

                                                adShowCount++;

                                                adTimer.start();

                                                adRequest = new AdRequest.Builder()
                                                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                        .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                        .build();


                                                interstitialAd.setAdListener(new AdListener() {});
                                                interstitialAd.loadAd(adRequest);

                                            }

                                        });





                                        interstitialAd.show();
                                    }else{
                                        openClapActivity();
                                    }

                                }
                            }
                             else {
                                openClapActivity();
                            }

                            overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);
                        }
                        // Restores clap_off and green_highlight on every path through ACTION_UP.
                        clapButton
                                .setImageResource(R.drawable.clap_off);
                        clapText.setTextColor(getResources().getColor(
                                R.color.green_highlight));
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        clapButton
                                .setImageResource(R.drawable.clap_off);
                        clapText.setTextColor(getResources().getColor(
                                R.color.green_highlight));
                        break;
                    }
                }
                return true;
            }
        });

        // The shake button is also wired on every device: shake_on and shake_off, target
        // MainAccelerometer, selectedFeature 4.
        shakeButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        shakeButton
                                .setImageResource(R.drawable.shake_on);
                        shakeText.setTextColor(getResources().getColor(
                                R.color.blue));
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // check that all required permissions are granted
                            if((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)) {
                                // ask request
                                permissionDenied=1;
                                requestPermissionsOrShowDialog();
                                // 4 maps to MainAccelerometer in onRequestPermissionsResult; it is
                                // the last of the four feature codes.
                                selectedFeature=4;

                            } else {


                                // The shake gate works like the clap gate and shares its counters
                                // and timer.
                                if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                    if (interstitialAd != null) {
                                        if ((interstitialAd.isLoaded())) {

                                            interstitialAd.setAdListener(new AdListener() {

                                                @Override
                                                public void onAdLoaded() {}

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {

                                                    // A failed reload opens MainAccelerometer and loads
                                                    // again with a fresh request.
                                                    openShakeActivity();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.loadAd(adRequest);
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    // On close, MainAccelerometer opens before the count
                                                    // and the cool-down.
                                                    openShakeActivity();

                                                    adShowCount++;

                                                    adTimer.start();

                                                    adRequest = new AdRequest.Builder()
                                                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                            .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                            .build();


                                                    interstitialAd.setAdListener(new AdListener() {});
                                                    interstitialAd.loadAd(adRequest);

                                                }

                                            });




                                            // The shake screen opens later, from this listener,
                                            // once the ad closes.
                                            interstitialAd.show();
                                        }else{
                                            openShakeActivity();
                                        }
                                    }
                                }
                                else{

                                    // Inside the cool-down, MainAccelerometer opens directly.
                                    openShakeActivity();}

                                overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);

                            }

                        } else {


                            // Pre-6.0 shake path: the same gate and target, with no permission
                            // step.
                            if(!canShowAd&&adShowCount==0||(canShowAd&&adShowCount>0)) {

                                if (interstitialAd != null) {
                                    if ((interstitialAd.isLoaded())) {

                                        interstitialAd.setAdListener(new AdListener() {

                                            @Override
                                            public void onAdLoaded() {}

                                            @Override
                                            public void onAdFailedToLoad(int errorCode) {

                                                openShakeActivity();

                                                adRequest = new AdRequest.Builder()
                                                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                        .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                        .build();


                                                interstitialAd.loadAd(adRequest);
                                            }

                                            @Override
                                            public void onAdClosed() {

                                                openShakeActivity();

                                                adShowCount++;

                                                adTimer.start();

                                                adRequest = new AdRequest.Builder()
                                                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                        .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                        .build();


                                                interstitialAd.setAdListener(new AdListener() {});
                                                interstitialAd.loadAd(adRequest);

                                            }

                                        });







                                        interstitialAd.show();
                                    }else{
                                        openShakeActivity();
                                    }
                                }
                            }
                            else{

                                openShakeActivity();}

                            overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);

                        }

                        // Restores shake_off and green_highlight once the action has run or the
                        // request has been made.
                        shakeButton.setImageResource(R.drawable.shake_off);
                        shakeText.setTextColor(getResources().getColor(
                                R.color.green_highlight));
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        shakeButton.setImageResource(R.drawable.shake_off);
                        shakeText.setTextColor(getResources().getColor(
                                R.color.green_highlight));
                        break;
                    }
                }
                return true;
            }
        });

        // Rate, share and more have no permission step, no ad gate and no selectedFeature. On
        // release they fire an intent and restore the idle look.
        rateButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        rateButton.setImageResource(R.drawable.rate_on);
                        rateText.setTextColor(getResources()
                                .getColor(R.color.blue));
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // A market: URI for this app's own package; only an installed store app
                        // can handle this scheme.
                        Uri uri = Uri
                                .parse("market://details?id=alert.flashoncallandsms.flashoncall");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // Without such an app, startActivity throws ActivityNotFoundException. It
                        // is caught, so the tap shows a toast instead of ending the app.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "No app store found", Toast.LENGTH_LONG).show();
                        }

                        // The reset runs after the intent, whether or not a handler was found.
                        rateButton.setImageResource(R.drawable.rate_off);
                        rateText.setTextColor(getResources().getColor(
                                R.color.green_highlight));

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {

                        rateButton.setImageResource(R.drawable.rate_off);
                        rateText.setTextColor(getResources().getColor(
                                R.color.green_highlight));

                        break;
                    }
                }
                return true;
            }
        });

        shareButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        shareButton.setImageResource(R.drawable.share_on);
                        shareText.setTextColor(getResources().getColor(
                                R.color.blue));

                        break;

                    }

                    case MotionEvent.ACTION_UP: {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Subject and body come from string resources. The body joins the prefix
                        // and the content with no separator, so any spacing must be inside the
                        // strings themselves.
                        String shareSubject = getString(R.string.share_title);
                        String share_text_prefix = getString(R.string.share_text_prefix);
						String share_text_content = getString(R.string.share_text_content);
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        // ACTION_SEND with text/plain matches apps that accept shared plain text.
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                shareSubject);
                        sharingIntent
                                .putExtra(android.content.Intent.EXTRA_TEXT,
                                        share_text_prefix + share_text_content);
                        // The chooser, titled with this activity's title, lists the matching apps
                        // on every tap instead of using a remembered default.
                        startActivity(Intent.createChooser(sharingIntent,
                                getTitle()));

                        shareButton.setImageResource(R.drawable.share_off);
                        shareText.setTextColor(getResources().getColor(
                                R.color.green_highlight));

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {

                        shareButton.setImageResource(R.drawable.share_off);
                        shareText.setTextColor(getResources().getColor(
                                R.color.green_highlight));

                        break;
                    }
                }
                return true;
            }
        });

        // The more button follows the same store-intent pattern as rate, but uses a search URI.
        moreButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        moreButton.setImageResource(R.drawable.more_on);
                        moreText.setTextColor(getResources().getColor(
                                R.color.blue));

                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // A market: search URI for the publisher's listing. Like rate, it needs a
                        // store app, and it falls back to the same toast.
                        Uri uri = Uri.parse("market://search?q=pub:Sample%20Developer&hl=en");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "No app store found", Toast.LENGTH_LONG).show();
                        }

                        moreButton.setImageResource(R.drawable.more_off);
                        moreText.setTextColor(getResources().getColor(
                                R.color.green_highlight));

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {

                        moreButton.setImageResource(R.drawable.more_off);
                        moreText.setTextColor(getResources().getColor(
                                R.color.green_highlight));

                        break;
                    }
                }
                return true;
            }
        });



        // The first interstitial request lists one test device. The listeners above assign
        // adRequest again whenever they reload.
        adRequest = new AdRequest.Builder()
                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                .build();

        // Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        // The ad unit must be set before the first loadAd call on this interstitial.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading starts before the listener is set on the next statement. Its callbacks come
        // later on the main thread, so this listener still receives the result of this load.
        interstitialAd.loadAd(adRequest);
        // This startup listener has the same shape as the per-tap ones but opens no screen. It
        // reloads from onAdFailedToLoad and from onAdClosed, and onAdClosed also counts the show
        // and starts the cool-down.
        // Its requests carry one builder argument, while the per-tap ones carry two.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {

                adRequest = new AdRequest.Builder()
                        .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                        .build();


                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {

                // Counts a close that happens while this startup listener is still in place,
                // exactly as the per-tap listeners do.
                adShowCount++;

                // Reads adTimer as it is when the callback runs, and by then onCreate has assigned
                // it.
                adTimer.start();
                adRequest = new AdRequest.Builder()
                        .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                        .build();


                interstitialAd.loadAd(adRequest);

            }

        });



        // blocks further interstitials for one minute after one was shown
        adTimer=new CountDownTimer(60000, 50) {



            // Called every 50 ms while the minute runs. Setting false on each tick holds the gate
            // shut for any tap in that window.
            public void onTick(long millisUntilFinished) {
                canShowAd=false;
            }

            // Runs 60 000 ms after start. From then on canShowAd stays true until the next close
            // restarts the timer and its ticks clear it again.
            public void onFinish() {
                canShowAd=true;
            }
        };





        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();

        if (Intent.ACTION_SEND.equals(intent.getAction()) &&
                bundle.containsKey(Intent.EXTRA_STREAM)) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    /**
     * Runs for each finished request made by requestPermissionsOrShowDialog. selectedFeature,
     * stored by the tap that asked, decides which of the four screens opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A screen opens only when every requested permission is granted, as the tap checks. An
        // empty array, which the system delivers when the request is interrupted, goes to the toast.
        boolean granted = grantResults.length > 0;
        // Worked case: seven results with one denied turn granted false at that entry, and it
        // stays false, so the toast shows. Seven granted results leave it true.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Each of the four blocks repeats the code check and then tests one selectedFeature value,
        // so at most one block matches. With selectedFeature 0 or a different request code, none
        // matches and nothing happens.
        if(requestCode==permissionRequestCode) {
            if(selectedFeature==1){
                if (granted) {

                        // Opens the call screen directly, skipping the ad gate the tap would
                        // apply; a grant never shows an interstitial.
                        Intent callIntent = new Intent(getApplicationContext(),
                                Flash_on_call_activity.class);
                        startActivity(callIntent);
                        overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);
                    }else{
                        // The toast is the only feedback when any permission is refused. Nothing
                        // is requested again until the next tap.
                        Toast.makeText(getApplicationContext(),"Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",Toast.LENGTH_LONG).show();
                    }
            }
        }

        if(requestCode==permissionRequestCode) {
            if(selectedFeature==2){
                if (granted) {

                        // Opens the LED screen directly after a grant, with the same fade as the
                        // tap paths and no ad.
                        Intent ledIntent = new Intent(getApplicationContext(),
                                Flash_led_activity.class);
                        startActivity(ledIntent);
                        overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);
                    }else{
                        Toast.makeText(getApplicationContext(),"Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",Toast.LENGTH_LONG).show();
                    }
            }
        }

        if(requestCode==permissionRequestCode) {
            if(selectedFeature==3){
                if (granted) {

                        // Opens the clap screen after a grant, again without the gate.
                        Intent clapIntent = new Intent(getApplicationContext(),
                                Flash_on_clap.class);
                        startActivity(clapIntent);
                        overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);
                    }else{
                        Toast.makeText(getApplicationContext(),"Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",Toast.LENGTH_LONG).show();
                    }
            }
        }


        if(requestCode==permissionRequestCode) {
            if(selectedFeature==4){
                if (granted) {

                        // Opens the shake screen after a grant; this is the last of the four
                        // mapped features.
                        Intent shakeIntent = new Intent(getApplicationContext(),
                                MainAccelerometer.class);
                        startActivity(shakeIntent);

                        overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);
                    }else{
                        Toast.makeText(getApplicationContext(),"Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",Toast.LENGTH_LONG).show();
                    }
            }
        }





    }

    @Override
    protected void onResume() {
        super.onResume();




    }
}

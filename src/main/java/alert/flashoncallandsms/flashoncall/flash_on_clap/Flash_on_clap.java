/*
 * Turns the camera flash into a torch that a clap switches on and off. onCreate opens the camera
 * once through initCamera. onResume starts SoundMeter and a handler loop that reads the microphone
 * peak every 200 ms, draws it on SoundLevelView and toggles the torch when it passes the
 * threshold. onStop turns the torch off and ends the loop, and onDestroy releases the camera. A
 * banner ad shows only while a network is up, and the settings button opens the sensitivity
 * screen, sometimes after an interstitial gated by static state in launch_activity.
 */
package alert.flashoncallandsms.flashoncall.flash_on_clap;

import alert.flashoncallandsms.flashoncall.R;
import alert.flashoncallandsms.flashoncall.launch_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class Flash_on_clap extends Activity
{
	// ~ Instance fields
	// --------------------------------------------------------------------------------------------------------------

	private WakeLock wakeLock;
	private TextView statusText;
	private SoundLevelView soundLevelView;
	private TextView noFlashText;
	private SoundMeter soundMeter;
	/**
	 * Set from the camera-flash system feature in onCreate; when false, listening, polling and
	 * stopping the meter are all skipped.
	 */
	private boolean flashAvailable;
	private Handler handler = new Handler();
	/**
	 * Opened by initCamera; cameraParameters is the snapshot the pre-M torch path reuses, and both
	 * stay null if the open failed.
	 */
	private Camera camera;
	private Parameters cameraParameters;
	/**
	 * Changed only after the camera calls succeed; toggleFlash reads it to choose on or off.
	 */
	private boolean flashOn = false;
	/**
	 * Scaled amplitude a poll must exceed to toggle the flash; resetThreshold sets it to 10 on
	 * each resume.
	 */
	private int threshold;
	/**
	 * Keeps onResume from starting a second poll loop; stopListening clears it.
	 */
	private boolean listening = false;
	Button fingerButton;
	CameraManager cameraManager;
	String cameraId;
	ImageView backButton, settingButton;
	TextView settingText;

	AnimationDrawable fingerAnimation;

	// ~ Methods
	// -------------------------------------------------------------------------------------------------------------------
	boolean clapDetected = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same fade is used for the back button and the home menu item, since both route
		// through here.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.flash_on_clap);
		backButton = (ImageView) findViewById(R.id.back);
			try {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
					cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
						// The first listed camera id; an empty list or a camera error lands in the
						// catch and leaves cameraId null.
						cameraId = cameraManager.getCameraIdList()[0];
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
				.build();
		mAdView.loadAd(adRequest);

		// The banner stays visible only while the active network is connected or connecting; with
		// no active network it is hidden.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnectedOrConnecting()) {
			} else {
				mAdView.setVisibility(View.GONE);
			}

		} else {
			mAdView.setVisibility(View.GONE);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		flashAvailable = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		settingButton = (ImageView) findViewById(R.id.setting);
		settingText = (TextView) findViewById(R.id.setting_text);

		settingButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the pressed look set on DOWN is reset
				// when UP or CANCEL arrives.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						settingButton.setImageResource(R.drawable.setngs_clk);
						settingText.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// The interstitial is tried when ads are barred and none has shown yet, or
						// allowed and at least one has shown; canShowAd true with adShowCount 0
						// goes straight to settings. Every path ends in openSensitivitySettings.
						if ((!launch_activity.canShowAd && launch_activity.adShowCount == 0) || (launch_activity.canShowAd && launch_activity.adShowCount > 0)) {
							if (launch_activity.interstitialAd != null) {
								if (launch_activity.interstitialAd.isLoaded()) {
									// The listener is set before show(), so for an ad the settings
									// screen opens only once the ad closes or fails to load.
									launch_activity.interstitialAd.setAdListener(new AdListener() {
										@Override
										public void onAdLoaded() {

										}

										@Override
										public void onAdFailedToLoad(int errorCode) {
											openSensitivitySettings();
											launch_activity.adRequest = new AdRequest.Builder()
													.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
													.addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
													.build();
											launch_activity.interstitialAd.loadAd(launch_activity.adRequest);
										}

										@Override
										public void onAdClosed() {
											openSensitivitySettings();
											// Counts the shown ad and starts the shared timer
											// before preloading the next one.
											launch_activity.adShowCount += 1;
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
									launch_activity.interstitialAd.show();
								} else {
									openSensitivitySettings();
								}
							} else {
								openSensitivitySettings();
							}
						}else{
							openSensitivitySettings();
						}

						settingButton.setImageResource(R.drawable.settings);
						settingText.setTextColor(getResources().getColor(R.color.green_highlight));
						break;
					case MotionEvent.ACTION_CANCEL:
						settingButton.setImageResource(R.drawable.settings);
						settingText.setTextColor(getResources().getColor(R.color.green_highlight));
						break;
				}
				return true;
			}
		});
		// The saved sensitivity applies from the start, not only once its bar moves.
		Sensitivity_settings.amplitudeDivisor = Sensitivity_settings.divisor(
				getSharedPreferences("SETTINGS", MODE_PRIVATE).getInt("clapval", 50));
		// Used to record voice
		this.soundMeter = new SoundMeter();

		this.soundLevelView = (SoundLevelView) findViewById(R.id.volume);
		// The dim wake lock is acquired by startListening and released by stopListening, so it is
		// held only while polling.
		this.wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "Flash_on_clap");
		this.statusText = (TextView) this.findViewById(R.id.status);
		this.noFlashText = (TextView) this.findViewById(R.id.no_flash);

		// Opened here so the pre-M torch path has camera and cameraParameters ready.
		initCamera();

		fingerButton = (Button) findViewById(R.id.fingerButton);
		// Without a flash the meter and button are hidden and the error text shown, and every
		// listening method returns early.
		if (!Flash_on_clap.this.flashAvailable) {
			this.noFlashText.setVisibility(View.VISIBLE);
			this.noFlashText.setText(R.string.error_flash_unavailable1);
			this.soundLevelView.setVisibility(View.INVISIBLE);
			fingerButton.setVisibility(View.INVISIBLE);
		} else {
			this.noFlashText.setVisibility(View.GONE);
			fingerButton.setBackgroundResource(R.drawable.finger_button_onpressed);
			// The cast relies on the background set just above being an animation list; start()
			// then plays it.
			fingerAnimation = (AnimationDrawable) fingerButton.getBackground();
			fingerAnimation.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The meter is started only when a flash exists, so it is stopped only then.
		if (Flash_on_clap.this.flashAvailable) {
			this.soundMeter.stop();
		}
		// initCamera opens the camera with or without a flash, so it is released either way.
		if (camera != null)
			camera.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs startListening when posted to handler; stopListening removes any pending copy.
	 */
	private Runnable startRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Flash_on_clap.this.startListening();
		}
	};

	// Polls the microphone level every 200 ms and toggles the flash when it exceeds the threshold
	private Runnable soundPollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (Flash_on_clap.this.flashAvailable)
			{
				double amp = soundMeter.getAmplitude();
				updateStatus("Clap Once to turn On/Off Flash Light", amp);
				// With threshold 10 and divisor 1300, a peak of 14300 reads 11 and toggles, while
				// 13000 reads 10 and does not. A sound that stays loud across polls toggles again
				// every 200 ms.
				if (amp > threshold) {
					Flash_on_clap.this.toggleFlash();
					clapDetected = true;
				}

				// Reposting itself keeps the loop alive until stopListening removes the callback.
				handler.postDelayed(soundPollRunnable, 200);
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		if (Flash_on_clap.this.flashAvailable)
		{
			// The threshold is set before it is drawn, so the meter's red bars start at index 10.
			this.resetThreshold();
			this.soundLevelView.setLevelAndThreshold(0, threshold);
			if (!listening)
			{
				listening = true;
				startListening();
			}
		}
	}

	private void updateStatus(String status, double amplitude)
	{
		statusText.setTextColor(Color.WHITE);
		statusText.setText(status);
		// The cast truncates the amplitude, so 11.7 draws as level 11.
		this.soundLevelView.setLevelAndThreshold((int) amplitude, threshold);
	}

	private void startListening()
	{
		if (Flash_on_clap.this.flashAvailable)
		{
			// The recorder is created only if none exists and the permissions allow; otherwise
			// getAmplitude yields 0 and no poll toggles.
			soundMeter.start(this);

			if (!wakeLock.isHeld())
				wakeLock.acquire();

			// The first poll runs 200 ms later, and each poll schedules the next.
			handler.postDelayed(soundPollRunnable, 200);

		}

	}

	private void stopListening()
	{
		if (Flash_on_clap.this.flashAvailable)
		{
			if (wakeLock.isHeld())
				wakeLock.release();

			// Removing the pending poll first ends the loop; soundMeter.stop then frees the
			// microphone.
			handler.removeCallbacks(startRunnable);
			handler.removeCallbacks(soundPollRunnable);
			soundMeter.stop();
			soundLevelView.setLevelAndThreshold(0, 0);
			updateStatus("stopped...", 0);
			// Clearing listening lets the next onResume start the loop again.
			listening = false;
		}
	}

	private void resetThreshold()
	{
		this.threshold = 10;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (Flash_on_clap.this.flashAvailable)
		{
			// Listening stops whenever the screen stops, and onResume starts it again.
			if (flashOn)
			{
				// Turning the torch off here leaves flashOn false, so after returning the first
				// clap turns it on.
				turnFlashOff();
			}
			stopListening();
		}
	}

	private void toggleFlash()
	{
		// Because the torch methods set flashOn only after the camera calls succeed, a failed
		// toggle leaves the state as it was.
		try {
			if (flashOn) {
				turnFlashOff();

			} else {
				turnFlashOn();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void turnFlashOn()
	{
		try {
			// From Android M on, the camera from initCamera is used, and opened here only if that
			// open failed: a held camera cannot be opened twice. The preview needs a target, so a
			// throwaway SurfaceTexture is attached, and a failure to attach it is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (camera == null)
					camera = Camera.open();
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				SurfaceTexture surfaceTexture = new SurfaceTexture(0);
				try {
					camera.setPreviewTexture(surfaceTexture);
				} catch (IOException ex) {
				}
				camera.startPreview();
				flashOn = true;
			} else {
				// Before Android M the parameters cached by initCamera are reused; if the camera
				// never opened, the resulting exception is swallowed and flashOn stays false.
				cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(cameraParameters);
				camera.startPreview();
				flashOn = true;
			}
		}catch(Exception e) {

		}
	}

	private void turnFlashOff()
	{try {
		// Mirrors turnFlashOn with FLASH_MODE_OFF and stopPreview; any exception is swallowed and
		// leaves flashOn true, so the next toggle tries to turn it off again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (camera == null)
				camera = Camera.open();
			Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			SurfaceTexture surfaceTexture = new SurfaceTexture(0);
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException ex) {
			}
			camera.stopPreview();
			flashOn = false;
		} else {
			cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParameters);
			camera.stopPreview();
			flashOn = false;
		}
	}catch(Exception e) {

	}
	}

	private void initCamera()
	{
		// Opens only when no camera is held; a RuntimeException, such as the camera being in use
		// elsewhere, leaves camera and cameraParameters null.
		if (camera == null)
		{
			try
			{
				camera = Camera.open();
				cameraParameters = camera.getParameters();
			}
			catch (RuntimeException exception)
			{

			}
		}
	}
	private void openSensitivitySettings(){
		// Reached from the settings button, either directly or after an interstitial closes or
		// fails, with the same fade as going back.
		Intent in = new Intent(getApplicationContext(), Sensitivity_settings.class);
		startActivity(in);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

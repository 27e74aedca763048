/*
 * Shows and stores the flash alert settings: on/off lights for calls and SMS, a switch for each
 * ringer mode, flash lengths, the SMS blink count and a battery limit. onCreate opens the "data1"
 * preferences, then initViews finds each control, restores it from the stored values and attaches
 * listeners that write every change back at once through the save methods. The call and SMS
 * toggles also start or stop their event services. A test button runs an endless FlashBlinker on
 * its own thread, which the test-off button, back navigation and onPause stop through requestStop.
 */
package alert.flashoncallandsms.flashoncall.flash_on_call;

import alert.flashoncallandsms.flashoncall.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class Flash_on_call_settings_activity extends Activity
{

	private boolean hasFlash;
	private TextView callOnText;
	private TextView smsOnText;
	private int callOnLength;
	private int smsOnLength;
	private int smsTimes;

	private DiscreteSeekBar callOnLengthSeek = null;
	private SeekBar smsOnLengthSeek;
	private DiscreteSeekBar smsTimesSeek = null;

	private TextView smsTimesText;

	/**
	 * One listener serves every clickable view; ClickHandler.onClick picks the action by view id.
	 */
	View.OnClickListener clickHandler = new ClickHandler();
	SeekBar.OnSeekBarChangeListener seekHandler = new SeekChangeListener();

	/**
	 * Set in onCreate and read by every getter below, so none of them may run before onCreate has
	 * opened the preferences.
	 */
	private static SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private TextView testOn;
	private TextView testOff;

	/**
	 * Null when no test is running; startTestFlash creates it and the test-off button sets it back
	 * to null.
	 */
	FlashBlinker flasher;

	private ImageView callLightToggle;
	private ImageView smsLightToggle;
	private ImageView normalToggle;
	private ImageView vibrateToggle;
	private ImageView silentToggle;

	private LevelListDrawable callLevel;
	private LevelListDrawable smsLevel;
	private LevelListDrawable normalLevel;
	private LevelListDrawable vibrateLevel;
	private LevelListDrawable silentLevel;

	private boolean callOn;
	private boolean smsOn;
	private boolean normalOn;
	private boolean vibrateOn;
	private boolean silentOn;

	/**
	 * A new blinker gets a count of 0, so it blinks until stopped, with the stored call length as
	 * on time and the SMS length as off time. If a blinker already exists but was stopped, as
	 * after onPause, clearing its stop flag lets the same thread resume, and no second thread is
	 * started.
	 */
	private void startTestFlash()
	{
		if (flasher == null)
		{
			flasher = new FlashBlinker(getCallOnLength(), getSmsOnLength(), 0);
			Thread th = new Thread(flasher);

			th.start();
		}

		else if (flasher != null && flasher.isRunning() != true)
			flasher.clearStop();
	}

	//battery start
	Spinner spinner;
	public TextView tvBatteryNum;
	public TextView tvPercent;
	RelativeLayout rlBattery;

	private int newBatteryLevel;

	/**
	 * The battery limit in percent is stored under "battery" with 25 as default; SMSEvent_receiver
	 * reads the same key and flashes only above it.
	 */
	public int getBattery()
	{
		newBatteryLevel = prefs.getInt("battery", 25);
		return newBatteryLevel;
	}

	public void saveBattery(int limit)
	{

		newBatteryLevel = limit;
		editor.putInt("battery", limit);
		editor.commit();
	}


	//battery end

	// call on Length start

	public void saveCallOnLength(int progress)
	{

		// Stored under "sms_on", the key that saveSmsOnLength and getSmsOnLength also use, so the
		// call and SMS on lengths are one stored value and the last save decides it.
		callOnLength = progress;
		editor.putInt("sms_on", progress);
		editor.commit();
	}

	/**
	 * Returns 500 ms when nothing is stored yet and caches the value in callOnLength.
	 */
	public int getCallOnLength()
	{
		callOnLength = prefs.getInt("sms_on", 500);
		return callOnLength;
	}

	/**
	 * Stored under "call"; isCallLightOn defaults to true, so with no saved value the call light
	 * shows as on.
	 */
	public void saveCallLightOn(boolean on)
	{

		callOn = on;
		editor.putBoolean("call", on);
		editor.commit();
	}


	public boolean isCallLightOn()
	{
		callOn = prefs.getBoolean("call", true);
		return callOn;
	}
	// call on Length end

	//Sms on length start

	public void saveSmsOnLength(int progress)
	{

		smsOnLength = progress;
		editor.putInt("sms_on", progress);
		editor.commit();
	}

	public int getSmsOnLength()
	{
		smsOnLength = prefs.getInt("sms_on", 500);
		return smsOnLength;
	}

	/**
	 * Stored under "sms"; isSmsLightOn also defaults to true when nothing is saved.
	 */
	public void saveSmsLightOn(boolean on)
	{

		smsOn = on;
		editor.putBoolean("sms", on);
		editor.commit();
	}

	public boolean isSmsLightOn()
	{
		smsOn = prefs.getBoolean("sms", true);
		return smsOn;
	}
	//Sms on length end

	//Sms times start

	public void saveSmsTimes(int progress)
	{

		smsTimes = progress;
		editor.putInt("sms_times", progress);
		editor.commit();
	}

	/**
	 * Defaults to 3 blinks; SMSEvent_receiver reads this key as the blink count for each SMS.
	 */
	public int getSmsTimes()
	{
		smsTimes = prefs.getInt("sms_times", 3);
		return smsTimes;
	}

	//Sms times end

	//Normal mode toggle start

	public void saveNormalMode(boolean on)
	{

		normalOn = on;
		// "nomal" is the exact key that SMSEvent_receiver.isNormalModeEnabled reads, so both
		// places must keep the same string.
		editor.putBoolean("nomal", on);
		editor.commit();
	}

	public boolean isNormalMode()
	{
		normalOn = prefs.getBoolean("nomal", true);
		return normalOn;
	}

	//Normal mode toggle end

	//Vibrate mode toggle start

	public void saveVibrateMode(boolean on)
	{

		vibrateOn = on;
		editor.putBoolean("vibrate", on);
		editor.commit();
	}

	public boolean isVibrateMode()
	{
		vibrateOn = prefs.getBoolean("vibrate", true);
		return vibrateOn;
	}

	//Vibrate mode toggle end

	//Silent mode toggle start

	public void saveSilentModeOn(boolean on)
	{

		silentOn = on;
		editor.putBoolean("silent", on);
		editor.commit();
	}

	public boolean isSilentModeOn()
	{
		silentOn = prefs.getBoolean("silent", true);
		return silentOn;
	}

	//Silent mode toggle end

	public void startCallService()
	{
		// The service starts only while "flash_alert" is true, and that key counts as true when
		// unset; stopping the service checks nothing.
		if (isFlashAlertEnabled())
		{
			Intent intent = new Intent(this, CallEvent_receiver.class);
			startService(intent);
		}
	}
	
	public boolean isFlashAlertEnabled()
	{
		return prefs.getBoolean("flash_alert", true);
	}

	public void stopCallService()
	{
		Intent intent = new Intent(this, CallEvent_receiver.class);
		stopService(intent);
	}

	public void startSmsService()
	{
		if (isFlashAlertEnabled())
		{
			Intent intent = new Intent(this, SMSEvent_receiver.class);
			startService(intent);
		}
	}

	public void stopSmsService()
	{
		Intent intent = new Intent(this, SMSEvent_receiver.class);
		stopService(intent);
	}

	/**
	 * Must run after setContentView and after prefs is set, because it looks up views by id and
	 * restores each control from the stored values.
	 */
	public void initViews()
	{
		// Set Navigation bar
		ImageView backButton = (ImageView) findViewById(R.id.btBack);

		backButton.setOnClickListener(clickHandler);

		callLightToggle = (ImageView) findViewById(R.id.ivCallOnOff);
		callLightToggle.setOnClickListener(clickHandler);

		smsLightToggle = (ImageView) findViewById(R.id.ivSMSOnOff);
		smsLightToggle.setOnClickListener(clickHandler);

		normalToggle = (ImageView) findViewById(R.id.ivNormalMode);
		normalToggle.setOnClickListener(clickHandler);

		vibrateToggle = (ImageView) findViewById(R.id.ivVibrateMode);
		vibrateToggle.setOnClickListener(clickHandler);

		silentToggle = (ImageView) findViewById(R.id.ivSilentMode);
		silentToggle.setOnClickListener(clickHandler);

		//Layout heading start

		//battery start
		tvBatteryNum = (TextView) findViewById(R.id.tvBattery);

		rlBattery = (RelativeLayout) findViewById(R.id.rlBattery);
		tvPercent = (TextView) findViewById(R.id.tvBatteryPercent);
		//battery end

		callOnText = (TextView) findViewById(R.id.tvOnLength);
		smsOnText = (TextView) findViewById(R.id.tvOffLength);
		smsTimesText = (TextView) findViewById(R.id.tvTime);

		//Layout heading end
		callOnLengthSeek = (DiscreteSeekBar) findViewById(R.id.sbOnLength);
		smsOnLengthSeek = (SeekBar) findViewById(R.id.sbOffLength);
		callOnLengthSeek.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				// The bubble shows ten times the position, with 0 shown as 10; position 49, for
				// example, shows 490.
				return (10 * value == 0) ? 10 : 10 * value;
			}

		});


		callOnLengthSeek.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener()
		{
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
			{
				// While a test flash runs, moving the bar only changes the live on time, e.g.
				// position 29 gives (29 + 1) * 10 = 300 ms, and nothing is saved.
				if (flasher != null)
				{
					flasher.setOnDelay((value + 1) * 10);
				} else
				{
					// With no test running, one position updates both labels and saves the same
					// length through both save methods, which write the same key.
					callOnText.setText(((value + 1) * 10) + " ms");
					saveCallOnLength((value + 1) * 10);

					if (flasher != null)
						flasher.setOffDelay((value + 1) * 10);
					else
					{
						smsOnText.setText(((value + 1) * 10) + " ms");
						saveSmsOnLength((value + 1) * 10);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

			}
		});


		smsOnLengthSeek.setOnSeekBarChangeListener(seekHandler);
		smsTimesSeek = (DiscreteSeekBar) findViewById(R.id.sbTime);
		smsTimesSeek.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				// The bubble shows the position itself, with 0 shown as 1.
				return (1 * value == 0) ? 1 : 1 * value;
			}
		});
		smsTimesSeek.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener()
		{
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
			{
				// Position p means p + 1 blinks, so position 0 stores 1 and position 2 stores the
				// default of 3.
				smsTimesText.setText((value + 1) + " time(s)");
				saveSmsTimes((value + 1));
			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar)
			{

			}
		});

		//Test text for flash_on_call
		testOn = (TextView) findViewById(R.id.tvTestOn);

		// The test button gets its click handler only on devices that report a camera flash; on
		// other devices tapping it does nothing.
		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasFlash)
		{
			testOn.setOnClickListener(clickHandler);
		}

		testOff = (TextView) findViewById(R.id.tvTestOff);

		//battery start
		spinner = (Spinner) findViewById(R.id.spinner);

		// Get background of the spinner
		Drawable background = spinner.getBackground().getConstantState().newDrawable();

		// Tint it white
		background.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		// Set the tinted background, setBackground needs Jelly Bean

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			spinner.setBackground(background);
		} else {
			spinner.setBackgroundDrawable(background);
		}

		// The spinner lists battery limits in percent. Its position, not the value, is stored
		// under "spinner" and used to restore the selection.
		List<String> spinnerArray =  new ArrayList<String>();
		spinnerArray.add("5");
		spinnerArray.add("10");
		spinnerArray.add("15");
		spinnerArray.add("20");
		spinnerArray.add("25");
		spinnerArray.add("30");
		spinnerArray.add("40");
		spinnerArray.add("50");
		spinnerArray.add("60");
		spinnerArray.add("70");
		spinnerArray.add("80");
		spinnerArray.add("90");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, spinnerArray);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		// The default position 4 is "25", which matches the default that getBattery returns.
		int position = prefs.getInt("spinner", 4);

		spinner.setAdapter(adapter);
		spinner.setSelection(position);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The item text is parsed back to a number, e.g. position 6 gives 40. That number
				// is saved as the battery limit and the position is saved next to it.
				int num = Math.abs(Integer.parseInt(adapterView.getItemAtPosition(i).toString()));
				editor.putInt("spinner", adapterView.getSelectedItemPosition());
				editor.commit();

				spinner.setSelection(i);

				saveBattery(num);
				tvPercent.setText(num + " %");
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		//battery end

		testOff.setOnClickListener(clickHandler);

		int progress = getCallOnLength();
		callOnText.setText(progress + " ms");
		// The seek position is length / 10 - 1, the inverse of the save, so 500 ms gives position 49.
		callOnLengthSeek.setProgress((progress / 10) - 1);

		progress = getSmsOnLength();
		smsOnText.setText(progress + " ms");
		// The SMS length bar moves in 50 ms steps, so 500 ms gives position 9. A length that is
		// not a multiple of 50 lands on the step below, e.g. 480 gives 480 / 50 - 1 = 8.
		smsOnLengthSeek.setProgress((progress / 50) - 1);

		int timeProgress = getSmsTimes();
		smsTimesText.setText(timeProgress + " time(s)");
		// A stored count of 3 gives position 2, the inverse of the + 1 applied on save.
		smsTimesSeek.setProgress(timeProgress - 1);

		//Battery
		progress = getBattery();
		tvPercent.setText(progress + " %");

		// The toggle images are level lists: level 1 means on and level 0 means off. ClickHandler
		// reads these drawables to decide which way to flip each toggle.
		callLevel = (LevelListDrawable) callLightToggle.getDrawable();
		smsLevel = (LevelListDrawable) smsLightToggle.getDrawable();
		normalLevel = (LevelListDrawable) normalToggle.getDrawable();
		vibrateLevel = (LevelListDrawable) vibrateToggle.getDrawable();
		silentLevel = (LevelListDrawable) silentToggle.getDrawable();

		// Only settings that are on change the level here; a setting that is off leaves the image
		// at the level it already has.
		if (isCallLightOn())
			callLightToggle.setImageLevel(1);

		if (isSmsLightOn())
			smsLightToggle.setImageLevel(1);

		if (isNormalMode())
			normalToggle.setImageLevel(1);

		if (isVibrateMode())
			vibrateToggle.setImageLevel(1);

		if (isSilentModeOn())
			silentToggle.setImageLevel(1);

	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}


	/**
	 * Each toggle case flips the image level and saves the new state. The call and SMS toggles
	 * also start or stop their service, so the service runs only while its light is on.
	 */
	class ClickHandler implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btBack:

                    // A running test flash is stopped before the screen closes, so its thread
                    // turns the flash off.
                    if (flasher != null)
                        flasher.requestStop();
                    finish();
					break;

				case R.id.ivCallOnOff:

					if (callLevel.getLevel() == 1)
					{
						callLightToggle.setImageLevel(0);
						saveCallLightOn(false);
						stopCallService();
					}

					else if (callLevel.getLevel() == 0)
					{
						callLightToggle.setImageLevel(1);
						saveCallLightOn(true);
						startCallService();
					}

					break;

				case R.id.ivSMSOnOff:

					if (smsLevel.getLevel() == 1)
					{
						smsLightToggle.setImageLevel(0);
						saveSmsLightOn(false);
						stopSmsService();
					}

					else if (smsLevel.getLevel() == 0)
					{
						smsLightToggle.setImageLevel(1);
						saveSmsLightOn(true);
						startSmsService();
					}

					break;

				case R.id.ivNormalMode:

					if (normalLevel.getLevel() == 1)
					{
						normalToggle.setImageLevel(0);
						saveNormalMode(false);
					}
					else if (normalLevel.getLevel() == 0)
					{
						normalToggle.setImageLevel(1);
						saveNormalMode(true);
					}
					break;

				case R.id.ivVibrateMode:

					if (vibrateLevel.getLevel() == 1)
					{
						vibrateToggle.setImageLevel(0);
						saveVibrateMode(false);
					}

					else if (vibrateLevel.getLevel() == 0)
					{
						vibrateToggle.setImageLevel(1);
						saveVibrateMode(true);
					}
					break;

				case R.id.ivSilentMode:

					if (silentLevel.getLevel() == 1)
					{
						silentToggle.setImageLevel(0);
						saveSilentModeOn(false);
					}
					else if (silentLevel.getLevel() == 0)
					{
						silentToggle.setImageLevel(1);
						saveSilentModeOn(true);
					}
					break;

				case R.id.tvTestOn:
					// Swaps the test buttons and locks both length bars while the test runs, then
					// starts a new blinker or resumes a stopped one.
					testOff.setTextColor(getResources().getColor(R.color.white));
					testOn.setTextColor(getResources().getColor(R.color.lollipop_dark_subtitle_text));

					testOn.setEnabled(false);
					testOff.setEnabled(true);
					callOnLengthSeek.setEnabled(false);
					smsOnLengthSeek.setEnabled(false);
					testOff.setVisibility(View.VISIBLE);
					testOn.setVisibility(View.GONE);

					startTestFlash();
					break;

				case R.id.tvTestOff:
					testOn.setTextColor(getResources().getColor(R.color.white));
					testOff.setTextColor(getResources().getColor(R.color.lollipop_dark_subtitle_text));

					testOn.setEnabled(true);
					testOff.setEnabled(false);
					callOnLengthSeek.setEnabled(true);
					smsOnLengthSeek.setEnabled(true);
					testOff.setVisibility(View.GONE);
					testOn.setVisibility(View.VISIBLE);

					if (flasher != null)
					{
						if (flasher != null || flasher.isRunning())
						{
							// After the stop the reference is dropped, so the next test creates a
							// new blinker instead of resuming this one.
							flasher.requestStop();
							flasher = null;
						}
					}
					break;
			}

		}
	}

	/**
	 * Turns a plain SeekBar position p into a length of (p + 1) * 50 ms, e.g. position 9 gives 500
	 * ms.
	 */
	class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			switch (seekBar.getId())
			{

				case R.id.sbOnLength:

					if (flasher != null)
					{
						flasher.setOnDelay((progress + 1) * 50);
					} else
					{
						callOnText.setText(((progress + 1) * 50) + " ms");
						saveCallOnLength((progress + 1) * 50);

						if (flasher != null)
							flasher.setOffDelay((progress + 1) * 50);
						else
						{
							smsOnText.setText(((progress + 1) * 50) + " ms");
							saveSmsOnLength((progress + 1) * 50);
						}
					}

					break;

				// Only a drag saves: the restore in initViews moves this bar in 50 ms steps and
				// would otherwise cut a length saved with the on-length bar's 10 ms steps.
				case R.id.sbOffLength:
					if (fromUser)
					{
						smsOnText.setText(((progress + 1) * 50) + " ms");
						saveSmsOnLength((progress + 1) * 50);
					}
					break;

				case R.id.sbTime:
					smsTimesText.setText((progress + 1) + " time(s)");
					saveSmsTimes((progress + 1));
					break;

			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android requires window features to be requested before setContentView adds content, so
		// this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The editor is kept for the whole life of the activity, and every save method calls
		// commit on it, which writes synchronously.
		prefs = getSharedPreferences("data1", Context.MODE_PRIVATE);
		editor = prefs.edit();

		setContentView(R.layout.flash_on_call_settings);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// keep screen lit
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		AdView adView = (AdView) findViewById(R.id.adView);

		// Ad request with a test device id
        AdRequest adReq = new AdRequest.Builder().addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4").build();
        adView.loadAd(adReq);

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// The ad banner is hidden when there is no active network, or when the network is neither
		// connected nor connecting.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
		{
			adView.setVisibility(View.GONE);
		}

		// Runs last, once prefs, the editor and the layout all exist.
		initViews();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A running test flash goes dark while the screen is hidden, and onResume goes on with it.
		if (flasher != null)
			flasher.requestStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (flasher != null)
			flasher.clearStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// The back key stops a test flash before the screen finishes, just like the on-screen
			// back button.
			case KeyEvent.KEYCODE_BACK:

				if (flasher != null)
					flasher.requestStop();
				finish();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Runs as a started service that listens for incoming SMS and battery broadcasts and blinks the
 * camera flash when an SMS arrives. Battery broadcasts update the stored level. An SMS reads the
 * ringer mode and, if the switch for that mode is on, calls triggerFlash, which starts a counted
 * FlashBlinker run using the lengths and count saved by the settings screen.
 */
package alert.flashoncallandsms.flashoncall.flash_on_call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

public class SMSEvent_receiver extends Service
{

	private final BroadcastReceiver smsReceiver = new SmsBatteryReceiver();
	private FlashBlinker flasher;

	private static SharedPreferences prefs;

	/**
	 * Zero until the first battery broadcast arrives. ACTION_BATTERY_CHANGED is sticky, so
	 * registering for it delivers the current level right away.
	 */
	private int batteryLevel;

	public int getBattery()
	{
		return prefs.getInt("battery", 25);
	}

	public void triggerFlash()
	{
		// Flashes only when the battery percent is strictly above the saved threshold. At 25
		// with a threshold of 25, nothing flashes. No flasher is made at or below the limit, so a
		// later SMS above it makes one.
		if (flasher == null && batteryLevel > getBattery())
		{
			flasher = new FlashBlinker(getSmsOnDuration(), getSmsOnTime(),
					getSmsTimes());

			Thread th = new Thread(flasher);
			th.start();

		}

		else if (flasher != null && flasher.isRunning() != true && batteryLevel > getBattery())
		{
			System.out.println("sms 3");
			flasher.clearStop();
			new Thread(flasher).start();
		}
	}

	public boolean isNormalModeEnabled()
	{
		return prefs.getBoolean("nomal", true);
	}

	public boolean isSilentEnabled()
	{
		return prefs.getBoolean("silent", true);
	}

	public boolean isVibrateEnabled()
	{
		return prefs.getBoolean("vibrate", true);
	}

	/**
	 * Both getters read "sms_on", so the on time and the off time are always equal, e.g. 500 ms
	 * each by default.
	 */
	public int getSmsOnTime()
	{
		return prefs.getInt("sms_on", 500);
	}

	public int getSmsOnDuration()
	{
		return prefs.getInt("sms_on", 500);
	}

	public int getSmsTimes()
	{
		return prefs.getInt("sms_times", 3);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		IntentFilter filter = new IntentFilter();
		final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

		filter.addAction(SMS_ACTION);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// Registering here ties both broadcasts to the life of the service; onDestroy unregisters
		// the same receiver.
		registerReceiver(smsReceiver, filter);
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	class SmsBatteryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			{
				// The preferences are reloaded on each broadcast with MODE_MULTI_PROCESS so that
				// values saved by the settings screen are seen. On Honeycomb and older, no
				// broadcast is handled.
				prefs = getSharedPreferences("data1",
						Context.MODE_MULTI_PROCESS);
				String action = intent.getAction();

				if (Intent.ACTION_BATTERY_CHANGED.equals(action))
					batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 25);

				if (action.equals("android.provider.Telephony.SMS_RECEIVED"))
				{


					// As for calls, only the switch for the current ringer mode counts.
					int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
					if (isNormalModeEnabled() && ringerMode == AudioManager.RINGER_MODE_NORMAL)
						triggerFlash();


					if (isSilentEnabled() && ringerMode == AudioManager.RINGER_MODE_SILENT)
						triggerFlash();

					if (isVibrateEnabled() && ringerMode == AudioManager.RINGER_MODE_VIBRATE)
						triggerFlash();

				}
			}
		}

	}

}

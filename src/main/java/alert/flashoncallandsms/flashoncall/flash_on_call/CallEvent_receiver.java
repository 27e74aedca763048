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
import android.telephony.TelephonyManager;

/**
 * Handles the flashing functionality when calls are received.
 */

public class CallEvent_receiver extends Service {
    // Variables for class operation.
    private FlashBlinker flasher;
    /**
     * One instance per service, so the object registered in onCreate is the same one unregistered
     * later.
     */
    private final BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    /**
     * Starts the flashing functionality if one doesn't already exist.
     */
    private void startFlash() {
        // If the flasher is null, create a new flasher and run it
        // as long as the battery percentage requirements are met.
        // Strictly greater: with the default limit 25, a level of 25 gives no flash and 26 does.
        // No flasher is made at or below the limit, so a later ringing call above it makes one.
        if (flasher == null && batteryLevel > getBatteryLimit()) {
            // Both timing arguments come from the same "sms_on" preference, default 500.
            flasher = new FlashBlinker(getSmsFlashLimit(),
                    getSmsFlashLimitAlt(),
                    0
            );

            new Thread(flasher).start();
        }
        // If the flasher was stopped, but it still exists then, run again.
        else if (flasher != null &&
                !flasher.isRunning() &&
                batteryLevel > getBatteryLimit()
                ) {
            // A stopped flasher is reused through clearStop rather than replaced. A running one is
            // left as is, so repeated RINGING broadcasts never start a second thread from here.
            flasher.clearStop();
        }
    }

    /**
     * Battery level that must be exceeded before the flash is used.
     */
    public int getBatteryLimit() {
        // Percentage the battery level must exceed, default 25.
        return preferences.getInt("battery", 25);
    }

    /**
     * Reads the "sms_on" flash time preference.
     */
    public int getSmsFlashLimit() {
        smsOnCache = preferences.getInt("sms_on", 500);
        return smsOnCache;
    }
    private int smsOnCache;

    /**
     * Reads the "sms_on" flash time preference.
     */
    public int getSmsFlashLimitAlt() {
        smsOnValue = preferences.getInt("sms_on", 500);
        return smsOnValue;
    }
    private int smsOnValue;

    /**
     * return if Normal mode is enabled or not.
     */
    public boolean isNormalModeEnabled() {
        return preferences.getBoolean("nomal", true);
    }

    /**
     * return if Silent mode is enabled or not.
     */
    public boolean isSilentModeEnabled() {
        return preferences.getBoolean("silent", true);
    }

    /**
     * return if Vibrate mode is enabled or not.
     */
    public boolean isVibrateModeEnabled() {
        return preferences.getBoolean("vibrate", true);
    }

    /**
     * Static and assigned only inside the receiver. The getters above read it, so they need a
     * broadcast to have been handled first.
     */
    private static SharedPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // One receiver handles both actions. BATTERY_CHANGED is sticky, so the last level usually
        // arrives right after registration. Until then batteryLevel is 0 and no flash starts.
        IntentFilter filter = new IntentFilter();

        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        registerReceiver(phoneStateReceiver, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (flasher != null) {
            flasher.requestStop();
        }
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    private int batteryLevel;

    class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On API 11 and lower every broadcast is ignored, including battery updates.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // Reopened on each broadcast in multi-process mode so values saved by the settings
                // screen are picked up.
                preferences = getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);

                final AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                String action = intent.getAction();

                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                    // 25 is used only if the extra is missing. The raw level is not divided by
                    // EXTRA_SCALE, so it is treated as a percentage.
                    batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 25);
                }

                if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

                    TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    switch (phoneManager.getCallState()) {

                        case TelephonyManager.CALL_STATE_RINGING:

                            // A flash starts only when the switch for the current ringer mode is
                            // on; any other ringer mode does nothing.
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                                if (isSilentModeEnabled()) {
                                    startFlash();
                                }
                            }
                            else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                                if (isVibrateModeEnabled()) {
                                    startFlash();
                                }
                            }
                            else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                if (isNormalModeEnabled()) {
                                    startFlash();
                                }
                            }

                            break;

                        // Answering or ending a call both request a stop; if no flasher exists
                        // yet, there is nothing to stop.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (flasher != null) {
                                flasher.requestStop();
                            }

                            break;

                        case TelephonyManager.CALL_STATE_IDLE:
                            if (flasher != null) {
                                flasher.requestStop();
                            }

                            break;
                    }
                }
            }
        }
    }
}

/*
 * Reads the shared "data1" preferences when a broadcast arrives and, if the master "flash_alert"
 * switch is on, starts the call service and the SMS service for each of their own switches that is
 * on; a missing key counts as on.
 */
package alert.flashoncallandsms.flashoncall.flash_on_call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class AutoStart extends BroadcastReceiver {

    private static SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        // From Honeycomb up, MODE_MULTI_PROCESS makes the preferences reload values written by
        // another process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preferences = context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);
        } else {
            preferences = context.getSharedPreferences("data1", Context.MODE_PRIVATE);
        }

        if (preferences.getBoolean("flash_alert", true)) {
            if (preferences.getBoolean("call", true)) {
                Intent callService = new Intent(context, CallEvent_receiver.class);
                context.startService(callService);
            }
            if (preferences.getBoolean("sms", true)) {
                Intent smsService = new Intent(context, SMSEvent_receiver.class);
                context.startService(smsService);
            }
        }
    }

}

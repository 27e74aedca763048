/*
 * Turns the auto-off alarm into a "flashlight.updatebroadcast" broadcast, which
 * Flash_led_activity's FlashUpdateReceiver uses to switch the torch off.
 */
package alert.flashoncallandsms.flashoncall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AutoOffAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent("flashlight.updatebroadcast");
        context.sendBroadcast(message);
    }
}

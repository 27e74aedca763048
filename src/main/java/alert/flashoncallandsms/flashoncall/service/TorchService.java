package alert.flashoncallandsms.flashoncall.service;

import alert.flashoncallandsms.flashoncall.events.ServiceHolder;
import alert.flashoncallandsms.flashoncall.events.SettingsState;
import alert.flashoncallandsms.flashoncall.flash.CameraFlashController;
import alert.flashoncallandsms.flashoncall.flash.FlashController;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.squareup.otto.Subscribe;

/**
 * Lights the torch as the LED screen's SettingsState says: on or off, and the mode picked in its
 * list (position % 11): 0 SOS, 1 a steady light, 2 to 10 a strobe that is faster for a higher
 * digit, any other index a steady light.
 */
public class TorchService extends Service {

    /** On and off times of S-O-S in ms, starting with on; the last off is the pause before repeating. */
    private static final long[] SOS = {200, 200, 200, 200, 200, 600, 600, 200, 600, 200, 600, 600,
            200, 200, 200, 200, 200, 1400};

    private final Handler handler = new Handler();
    private FlashController flash;
    private long[] pattern;
    private int step;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            flash.setActive(!flash.isActive());
            step = (step + 1) % pattern.length;
            handler.postDelayed(this, pattern[step]);
        }
    };

    /** The on and off times for a mode, or null for a steady light. */
    static long[] pattern(int mode) {
        if (mode == 0) {
            return SOS;
        }
        if (mode >= 2 && mode <= 10) {
            long half = 1000 / mode;
            return new long[]{half, half};
        }
        return null;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        flash = new CameraFlashController();
        flash.start();
        ServiceHolder.getInstance().register(this);
    }

    @Subscribe
    public void onSettingsState(SettingsState state) {
        handler.removeCallbacks(blink);
        pattern = state.isTorchOn() ? pattern(state.getMode()) : null;
        step = 0;
        flash.setActive(state.isTorchOn());
        if (pattern != null) {
            handler.postDelayed(blink, pattern[0]);
        }
    }

    @Override
    public void onDestroy() {
        ServiceHolder.getInstance().unregister(this);
        handler.removeCallbacks(blink);
        flash.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

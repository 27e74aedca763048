/*
 * Shows the light layout and keeps the window on at full brightness. Back returns with a fade
 * transition.
 */
package alert.flashoncallandsms.flashoncall.led_flash_types;

import alert.flashoncallandsms.flashoncall.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Fills the screen with white at full brightness.
 */
public class Screenlight extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL changes only this window's brightness while it is shown, not
        // the system setting.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed so the fade replaces the default animation of the
        // finishing screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

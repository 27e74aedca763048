/*
 * Turns the white screen light into a colour cycle. A Runnable re-posts itself on a main-thread
 * Handler and paints the light view the next of six colours every 300 ms.
 */
package alert.flashoncallandsms.flashoncall.led_flash_types;

import alert.flashoncallandsms.flashoncall.R;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Fills the screen with colours that change in turn until the screen closes.
 */
public class Discolight extends Screenlight {

    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};
    static final long STEP_MILLIS = 300;

    private final Handler handler = new Handler();
    private View light;
    private int colourIndex;

    /**
     * Each run paints the current colour, then advances the index with wraparound: after CYAN at
     * index 5 it goes back to RED at 0. It then schedules itself again.
     */
    private final Runnable nextColour = new Runnable() {
        @Override
        public void run() {
            light.setBackgroundColor(COLOURS[colourIndex]);
            colourIndex = (colourIndex + 1) % COLOURS.length;
            handler.postDelayed(this, STEP_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        light = findViewById(R.id.light);
        // Runs once straight away so the first colour shows without waiting 300 ms. It needs
        // super.onCreate to have set the layout that holds R.id.light.
        nextColour.run();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback ends the loop. Otherwise the handler would keep painting
        // the view after the screen is gone.
        handler.removeCallbacks(nextColour);
        super.onDestroy();
    }
}

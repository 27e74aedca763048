package alert.flashoncallandsms.flashoncall.flash_on_clap;

import alert.flashoncallandsms.flashoncall.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Screen for clap sensitivity. The bar's value is saved and sets the static amplitudeDivisor that
 * SoundMeter divides the microphone's peak by: a higher sensitivity gives a smaller divisor.
 */
public class Sensitivity_settings extends Activity {
    /**
     * SoundMeter's divisor. It stays 0, and SoundMeter uses 1300, until the clap screen loads the
     * saved level or the bar moves; the bar's default 50 gives the same 1300.
     */
    public static int amplitudeDivisor = 0;

    static int divisor(int progress) {
        return 2500 - 24 * progress;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensitivity_settings);
        final SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        final TextView sensitivityText = (TextView) findViewById(R.id.sensitivity_text);
        SeekBar seekBar = (SeekBar) findViewById(R.id.sensitivity_bar);
        seekBar.setProgress(prefs.getInt("clapval", 50));
        sensitivityText.setText("Sensitivity Level : " + seekBar.getProgress());
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                amplitudeDivisor = divisor(progress);
                sensitivityText.setText("Sensitivity Level : " + progress);
                prefs.edit().putInt("clapval", progress).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}

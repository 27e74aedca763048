package alert.flashoncallandsms.flashoncall.flash_on_shake;

import alert.flashoncallandsms.flashoncall.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * Screen for shake sensitivity. The value is kept both in prefs and in the static
 * sensitivityLevel, which ShakeDetector reads directly.
 */
public class Shake_settings extends Activity {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * ShakeDetector compares each change against this threshold: 30 until a level is saved, then
     * the saved level, loaded here and by the shake screen.
     */
    public static int sensitivityLevel = 30;
    TextView sensitivityText;
    SeekBar seekBar;
    ImageView backButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always relaunches the shake screen, because MainAccelerometer finished itself when
        // it opened settings.
        startActivity(new Intent(getApplicationContext(),
                MainAccelerometer.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
/** Load the banner ad and hide it when there is no network connection
 *                                */
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EAA60EF0D5188CA9238AB4503F477FF1").build();
        adView.loadAd(adRequest);
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        //if there is no internet conection then just hide the ad view
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            adView.setVisibility(View.GONE);
        }
        sensitivityText = (TextView) findViewById(R.id.textView4);
        // The private SETTINGS file holds both speed keys written below.
        prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        // Saved progress is restored (default 25) before the listener is attached. That means this
        // call writes nothing; the saved level is loaded into sensitivityLevel just below.
        seekBar.setProgress(prefs.getInt("speedval", 25));
        sensitivityLevel = prefs.getInt("speedval", sensitivityLevel);
        // The label shows the static field, not the restored progress.
        sensitivityText.setText("Sensitivity Level : " + sensitivityLevel);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
/**Store the chosen sensitivity whenever the seek bar moves.    */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensitivityLevel = progress;
                sensitivityText.setText("Sensitivity Level : " + progress);
                // Every step is committed synchronously. "speed" stores the progress as a float
                // and "speedval" the same value as an int.
                prefsEditor.putFloat("speed", progress);
                prefsEditor.putInt("speedval", sensitivityLevel);
                prefsEditor.commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

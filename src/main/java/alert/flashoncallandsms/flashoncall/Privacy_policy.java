/*
 * Shows the privacy policy layout with the screen kept on, and closes with a fade from either the
 * system back key or the on-screen back image.
 */
package alert.flashoncallandsms.flashoncall;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class Privacy_policy extends Activity {

	ImageView backButton;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the fade replaces the default exit animation for this finish.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		backButton = (ImageView) findViewById(R.id.back_tn);
		backButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
}

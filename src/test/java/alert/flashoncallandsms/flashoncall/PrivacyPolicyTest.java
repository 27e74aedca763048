/*
 * One Robolectric test of the privacy policy screen. With no active network, clicking the home
 * screen's privacy-policy view starts Privacy_policy. That activity is built from the captured
 * intent, and clicking its back image finishes it with the fade_in and fade_out transition.
 */
package alert.flashoncallandsms.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Test
    public void homeScreenTextOpensItAndBackButtonClosesWithFade() {
        // Makes ConnectivityManager report no active network before HomeScreenActivity is built.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.privacy_policy).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Privacy_policy.class.getName(), intent.getComponent().getClassName());
        // Built with the intent the home screen started, so the screen opens as the home screen
        // launched it.
        Privacy_policy activity = Robolectric.buildActivity(Privacy_policy.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.findViewById(R.id.back_tn) instanceof ImageView);
        // Not finishing yet, so the later isFinishing() proves the back click did it.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_tn).performClick();

        assertTrue(activity.isFinishing());
        // The shadow records the pair passed to overridePendingTransition when the back click
        // finishes the screen.
        assertEquals(R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());
    }
}

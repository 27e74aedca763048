package alert.flashoncallandsms.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    public void backButtonClosesWithFade() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Privacy_policy.class);
        Privacy_policy activity = Robolectric.buildActivity(Privacy_policy.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.findViewById(R.id.back_tn) instanceof ImageView);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_tn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());
    }
}

package alert.flashoncallandsms.flashoncall;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric's camera, remembering the one the app opened last; as on a phone, a held camera opens no second time. */
@Implements(Camera.class)
public class OpenedCamera extends ShadowCamera {
    public static Camera last;

    @Implementation
    protected static Camera open() {
        if (last != null && !shadowOf(last).isReleased()) throw new RuntimeException("Fail to connect to camera service");
        return last = ShadowCamera.open();
    }

    /** Whether the camera opened last is held, previewing, in torch mode. */
    public static boolean torchOn() {
        return last != null && !shadowOf(last).isReleased() && shadowOf(last).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(last.getParameters().getFlashMode());
    }
}

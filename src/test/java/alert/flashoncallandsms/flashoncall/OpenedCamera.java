package alert.flashoncallandsms.flashoncall;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric's camera, remembering the one the app opened last (the screens open a fresh one per switch). */
@Implements(Camera.class)
public class OpenedCamera extends ShadowCamera {
    public static Camera last;

    @Implementation
    protected static Camera open() {
        return last = ShadowCamera.open();
    }

    /** Whether the camera opened last is held, previewing, in torch mode. */
    public static boolean torchOn() {
        return last != null && !shadowOf(last).isReleased() && shadowOf(last).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(last.getParameters().getFlashMode());
    }
}

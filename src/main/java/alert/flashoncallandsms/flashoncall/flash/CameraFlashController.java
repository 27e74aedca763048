package alert.flashoncallandsms.flashoncall.flash;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Drives the torch with the camera: start() opens it and previews to a SurfaceTexture, setActive
 * switches FLASH_MODE_TORCH on or off, stop() turns the torch off and releases the camera. If the
 * camera cannot be opened (another app holds it), it stays null and nothing lights.
 */
public class CameraFlashController implements FlashController {
    private Camera camera;
    private boolean active;

    @Override
    public void start() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException exception) {
                return;
            }
            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException ignored) {
            }
            camera.startPreview();
        }
    }

    @Override
    public void setActive(boolean flash) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            active = flash;
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void stop() {
        if (camera != null) {
            setActive(false);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

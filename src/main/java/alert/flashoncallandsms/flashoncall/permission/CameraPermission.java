/*
 * Helpers for the runtime camera permission. requestCameraPermission shows a non-cancelable
 * rationale dialog when the system asks for one, and that dialog's OK button issues the request.
 * Otherwise it requests the permission directly. Both paths use request code 0, so the activity's
 * onRequestPermissionsResult gets the answer under that code. hasCameraPermission checks the
 * current grant through the support library's ContextCompat.
 */
package alert.flashoncallandsms.flashoncall.permission;

import alert.flashoncallandsms.flashoncall.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

/**
 * TargetApi only quiets lint; requestPermissions and shouldShowRequestPermissionRationale exist
 * from API 23, so callers must check the SDK level before requesting.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class CameraPermission {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    public static void requestCameraPermission(final Activity activity) {
        // True after an earlier denial in which the user did not choose to stop being asked.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            alertBuilder.setTitle(R.string.permissions);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(R.string.permission_rationale_camera);
            alertBuilder.setPositiveButton(R.string.ok, new RationaleListener(activity));
            alertBuilder.show();
        } else {
            activity.requestPermissions(CameraPermission.CAMERA_PERMISSIONS, 0);
        }
    }

    public static boolean hasCameraPermission(final Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Holds the activity so the dialog's OK press can issue the request; onClick ignores which
     * because only a positive button is set.
     */
    static class RationaleListener implements DialogInterface.OnClickListener {
        final Activity activity;

        RationaleListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            this.activity.requestPermissions(CameraPermission.CAMERA_PERMISSIONS, 0);
        }
    }
}

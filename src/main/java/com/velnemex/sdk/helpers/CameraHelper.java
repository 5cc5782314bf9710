/*
 * Wraps the legacy android.hardware.Camera API for a capture screen. Callers can check for camera
 * hardware and permission, find the first camera facing a given way with getCameraId, and open it
 * with getCameraInstance, which returns null on failure. getOptimalSize picks a size from the
 * supported list, and getCameraDisplayOrientation gives the rotation that matches the current
 * display. transformCameraPicture then decodes the captured JPEG bytes, mirrors front-camera shots
 * and rotates them by the given degrees.
 */
package com.velnemex.sdk.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmCameraFacing;

import java.util.List;

import androidx.core.content.ContextCompat;

public class CameraHelper {

    public CameraHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean checkCameraHardware() {
        Context context = SharedApplication.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    public static boolean checkCameraPermission() {
        Context context = SharedApplication.getInstance().getApplicationContext();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

    }

    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        // Maps the display rotation constant to degrees; an unknown value leaves 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the sensor orientation and the display rotation add up, e.g.
            // orientation 270 with display 0 gives 270, and the next line turns that into 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera: the display rotation is subtracted, and +360 keeps the value
            // non-negative, e.g. orientation 0 with display 270 gives (0-270+360)%360 = 90.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    public static int getCameraId(ShmCameraFacing shmCameraFacing) {
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the first camera facing the requested direction
        int cameraId = -1;
        // The first camera with the requested facing wins; if none matches, -1 is returned, e.g.
        // on a device without a front camera.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && shmCameraFacing == ShmCameraFacing.BACK) ||
                    (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && shmCameraFacing == ShmCameraFacing.FRONT)) {
                cameraId = i;
                break;
            }
        }

        return cameraId;
    }

    public static Camera getCameraInstance(int cameraId) {
        Camera camera = null;
        try {
            // Camera.open throws when the camera is in use or doesn't exist; the error is logged,
            // and null is returned instead of being propagated.
            camera = Camera.open(cameraId); // attempt to get a Camera instance
        } catch (Exception e) {
            String errorMessage = "camera not available " + e.getMessage();
            LoggerHelper.log(errorMessage);
            // Camera is not available (in use or does not exist)
        }
        return camera; // returns null if camera is unavailable
    }

    /**
     * Keeps two candidates, each the size whose height is closest to h: the best among sizes whose
     * width/height ratio lies within 0.1 of h/w, and a fallback among all non-square sizes. For
     * example, with w=1080 and h=1920 the target is 1.78, so 1920x1080 matches at a height
     * distance of 840. A null or empty list gives null, and on equal distances the first size wins
     * because the comparisons are strict.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizeList, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;

        if (sizeList == null)
            return null;

        Camera.Size optimalSize = null;
        Camera.Size prevOptimalSize = null;

        double targetRatio = (double) h / w;

        double minDiff2 = Double.MAX_VALUE;
        double minDiff1 = Double.MAX_VALUE;

        for (Camera.Size size : sizeList) {
            double ratio = (double) size.width / size.height;
            // A ratio of exactly 1.0 leaves square sizes out of the fallback candidate.
            if (Math.abs(size.height - h) < minDiff2 && ratio != 1.0) {
                prevOptimalSize = size;
                minDiff2 = Math.abs(size.height - h);
            }

            if (Math.abs(size.height - h) < minDiff1 && Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
                optimalSize = size;
                minDiff1 = Math.abs(size.height - h);
            }
        }
        // If no size falls within the aspect tolerance, the closest-height non-square size is
        // used, and this may still be null.
        if (optimalSize == null) {
            optimalSize = prevOptimalSize;
        }
        return optimalSize;
    }

    public static boolean hasAGoodResolution(Camera camera) {
        Camera.Size cameraSize = camera.getParameters().getPictureSize();// get picture size of the device

        // Uses the shorter side of the picture size, e.g. 3264x2448 gives 2448, which passes;
        // anything shorter fails.
        int deviceMax = cameraSize.width < cameraSize.height ? cameraSize.width : cameraSize.height;
        return !(deviceMax < 2448);

    }

    public static Bitmap transformCameraPicture(byte[] bytes, int cameraId, int degrees) {
        Matrix matrix = new Matrix();//rotate is part of matrix, rotate takes into consideration the camera sensor

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        Bitmap fullSizeBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        int w = fullSizeBitmap.getWidth();
        int h = fullSizeBitmap.getHeight();

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix matrixMirrorY = new Matrix();
            // A 3x3 matrix with -1 as the x scale flips the image horizontally, undoing the front
            // camera's mirror.
            float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
            matrixMirrorY.setValues(mirrorY);
            matrix.postConcat(matrixMirrorY);
        }

        // postConcat and then postRotate apply the mirror first and the rotation second; swapping
        // them would change which axis gets flipped.
        matrix.postRotate(degrees);

        // Filtering is turned on for smoother output; with 90 or 270 degrees the returned bitmap
        // has its width and height swapped.
        return Bitmap.createBitmap(fullSizeBitmap, 0, 0, w, h, matrix, true);
    }

}

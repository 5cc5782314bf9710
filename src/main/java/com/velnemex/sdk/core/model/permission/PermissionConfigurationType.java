/*
 * Maps each permission kind, CAMERA and GALLERY, to an Android permission string, a request code
 * and the string and drawable resource ids that present it. Each getter switches on the constant
 * and falls back to 0 or null in its default branch. Only CAMERA has an icon, and CAMERA gets no
 * button text when the device lacks camera hardware.
 */
package com.velnemex.sdk.core.model.permission;

import android.Manifest;

import com.velnemex.sdk.R;
import com.velnemex.sdk.helpers.CameraHelper;

public enum PermissionConfigurationType {

    CAMERA,
    GALLERY;

    public int getButtonIconResId() {
        int iconResId;

        switch (this) {
            case CAMERA:
                iconResId = R.drawable.shm_ic_camera;
                break;
            // GALLERY lands here, so its icon id is 0.
            default:
                iconResId = 0;
                break;
        }

        return iconResId;
    }

    public int getButtonTextResId(boolean shouldShowRationale) {
        int textResId;

        switch (this) {
            case CAMERA:
                // Without camera hardware, CAMERA gets no button text (0), whatever
                // shouldShowRationale is.
                if (!CameraHelper.checkCameraHardware()) {
                    textResId = 0;
                } else {
                    // When a rationale should be shown, the activate button text is chosen;
                    // otherwise the open-settings text.
                    textResId = (shouldShowRationale ? R.string.shm_camera_permission_activate_camera_button
                            : R.string.shm_camera_permission_open_settings_button);
                }
                break;
            case GALLERY:
                textResId = (shouldShowRationale ? R.string.shm_gallery_permission_activate_gallery_button
                        : R.string.shm_gallery_permission_open_settings_button);
                break;
            default:
                textResId = 0;
                break;
        }

        return textResId;
    }

    /**
     * shouldShowRationale is not read, so the description depends only on the constant.
     */
    public int getDescriptionResId(boolean shouldShowRationale) {
        int descriptionResId;

        switch (this) {
            case CAMERA:
                descriptionResId = R.string.shm_camera_permission_instructions_label;
                break;
            case GALLERY:
                descriptionResId = R.string.shm_gallery_permission_instructions_label;
                break;
            default:
                descriptionResId = 0;
                break;
        }

        return descriptionResId;
    }

    public String getPermissionId() {
        String permissionId;

        switch (this) {
            case CAMERA:
                permissionId = Manifest.permission.CAMERA;
                break;
            case GALLERY:
                permissionId = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            default:
                permissionId = null;
                break;
        }

        return permissionId;
    }

    public int getRequestCode() {
        int codeResId;

        // Each constant gets a distinct code: 10 for CAMERA and 20 for GALLERY.
        switch (this) {
            case CAMERA:
                codeResId = 10;
                break;
            case GALLERY:
                codeResId = 20;
                break;
            default:
                codeResId = 0;
                break;
        }

        return codeResId;
    }
}

/*
 * Snapshots a PermissionConfigurationType into plain fields so it can travel in a Parcel. The type
 * constructor resolves the request code, permission id and resource ids once, and the Parcel
 * constructor restores them. Both button texts are stored, and getButtonTextResId picks one per
 * call. writeToParcel and the Parcel constructor must handle the six fields in the same order.
 */
package com.velnemex.sdk.core.model.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionConfiguration implements Parcelable {

    public int                  mRequestCode;
    public String               mPermissionId;
    public int                  mDescriptionResId;
    public int                  mButtonTextResId;
    public int                  mButtonRationaleTextResId;
    public int                  mButtonIconResId;

    /**
     * Values are resolved once, here. For CAMERA the button texts depend on
     * CameraHelper.checkCameraHardware at this moment and are not re-checked later.
     */
    public PermissionConfiguration(PermissionConfigurationType permissionConfigurationType) {
        mRequestCode                = permissionConfigurationType.getRequestCode();
        mPermissionId               = permissionConfigurationType.getPermissionId();
        // PermissionConfigurationType.getDescriptionResId ignores its flag, so passing false loses
        // nothing.
        mDescriptionResId           = permissionConfigurationType.getDescriptionResId(false);
        mButtonTextResId            = permissionConfigurationType.getButtonTextResId(false);
        mButtonRationaleTextResId   = permissionConfigurationType.getButtonTextResId(true);
        mButtonIconResId            = permissionConfigurationType.getButtonIconResId();
    }

    public int getButtonIconResId() {
        return mButtonIconResId;
    }

    /**
     * For example, CAMERA with hardware present gives the activate-camera text id for true and the
     * open-settings id for false. Without hardware, both are 0.
     */
    public int getButtonTextResId(boolean shouldShowRationale) {
        return (shouldShowRationale ? mButtonRationaleTextResId : mButtonTextResId);
    }

    public int getDescriptionResId() {
        return mDescriptionResId;
    }

    public String getPermissionId() {
        return mPermissionId;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * The only setter, so the description is the one value replaceable through a method after
     * construction.
     */
    public void setDescriptionResId(int descriptionResId) {
        mDescriptionResId = descriptionResId;
    }

    // ----------------------------------
    // Parcelable Interface Implementation
    // ----------------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is request code, permission id, description, button text, rationale text,
        // icon. The Parcel constructor reads in exactly this order, and reordering either side
        // shifts values into the wrong fields.
        out.writeInt(mRequestCode);
        out.writeString(mPermissionId);
        out.writeInt(mDescriptionResId);
        out.writeInt(mButtonTextResId);
        out.writeInt(mButtonRationaleTextResId);
        out.writeInt(mButtonIconResId);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances. It delegates to the
     * Parcel constructor.
     */
    public static final Creator<PermissionConfiguration> CREATOR
            = new Creator<PermissionConfiguration>() {
        public PermissionConfiguration createFromParcel(Parcel in) {
            return new PermissionConfiguration(in);
        }

        public PermissionConfiguration[] newArray(int size) {
            return new PermissionConfiguration[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    public PermissionConfiguration(Parcel in) {
        mRequestCode                = in.readInt();
        mPermissionId               = in.readString();
        mDescriptionResId           = in.readInt();
        mButtonTextResId            = in.readInt();
        mButtonRationaleTextResId   = in.readInt();
        mButtonIconResId            = in.readInt();
    }
}

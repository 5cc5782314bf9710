/*
 * Label and type that highlight a coupon, filled by Gson and parcelable so ShmCoupon can write it
 * as a nested parcelable. The parcel stores the label first, then the type.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShmCouponHighlight implements Parcelable {

    @SerializedName("label")
    public String mLabel;
    @SerializedName("type")
    public ShmCouponHighlightType mType;

    public ShmCouponHighlight() {

    }

    public String getLabel() {
        return mLabel;
    }

    public ShmCouponHighlightType getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mLabel);
        // The type goes as its ordinal, with -1 for null, and is read back by indexing
        // ShmCouponHighlightType.values(). For example, WARNING writes 1 and DELAYED writes 2.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
    }

    /**
     * Reads the label and then the type, matching the write order. Any non-negative value is used
     * directly as an index.
     */
    public ShmCouponHighlight(Parcel in) {
        this.mLabel = in.readString();
        int tmpMType = in.readInt();
        this.mType = tmpMType == -1 ? null : ShmCouponHighlightType.values()[tmpMType];
    }

    public static final Parcelable.Creator<ShmCouponHighlight> CREATOR = new Parcelable.Creator<ShmCouponHighlight>() {
        @Override
        public ShmCouponHighlight createFromParcel(Parcel source) {
            return new ShmCouponHighlight(source);
        }

        @Override
        public ShmCouponHighlight[] newArray(int size) {
            return new ShmCouponHighlight[size];
        }
    };
}

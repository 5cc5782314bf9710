/*
 * Highlight kinds matched to lowercase JSON strings. Parcels store their ordinals, so the order
 * matters.
 */
package com.velnemex.sdk.core.model.sharedentities;

import com.google.gson.annotations.SerializedName;

public enum ShmCouponHighlightType {
    @SerializedName("error")
    ERROR,
    @SerializedName("warning")
    WARNING,
    @SerializedName("delayed")
    DELAYED
}

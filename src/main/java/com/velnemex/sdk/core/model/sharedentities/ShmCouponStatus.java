/*
 * Coupon lifecycle states keyed to JSON strings for Gson. UNKNOWN has no JSON name;
 * ShmCoupon.getCouponStatus returns it for a null status. Parcels store ordinals, so the order
 * matters.
 */
package com.velnemex.sdk.core.model.sharedentities;

import com.google.gson.annotations.SerializedName;

public enum ShmCouponStatus {
    @SerializedName("user_submitted")
    USER_SUBMITTED,
    @SerializedName("user_abandoned")
    USER_ABANDONED,
    @SerializedName("admin_accepted")
    ADMIN_ACCEPTED,
    @SerializedName("admin_paid")
    ADMIN_PAID,
    @SerializedName("admin_inquired")
    ADMIN_INQUIRED,
    @SerializedName("admin_refused")
    ADMIN_REFUSED,
    @SerializedName("admin_abandoned")
    ADMIN_ABANDONED,
    UNKNOWN
}

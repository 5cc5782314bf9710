/*
 * Gson-serialized position and accuracy under the keys latitude, longitude and accuracy. All three
 * are boxed Integers, so any of them may be null.
 */
package com.velnemex.sdk.core.model.scan;

import com.google.gson.annotations.SerializedName;

public class Geolocation {

    @SerializedName("latitude")
    public Integer mLatitude;
    @SerializedName("longitude")
    public Integer mLongitude;
    @SerializedName("accuracy")
    public Integer mAccuracy;

    public Geolocation(final Integer pLatitude, final Integer pLongitude, final Integer pAccuracy) {
        mLatitude = pLatitude;
        mLongitude = pLongitude;
        mAccuracy = pAccuracy;
    }
}

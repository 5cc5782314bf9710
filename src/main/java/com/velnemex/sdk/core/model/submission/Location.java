/*
 * Holds a position for a submission: latitude, longitude and accuracy, boxed so each may be null,
 * and serialized by Gson under those key names. PostSubmission carries it through setLocation.
 */
package com.velnemex.sdk.core.model.submission;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("latitude") public Double mLatitude;
    @SerializedName("longitude") public Double mLongitude;
    @SerializedName("accuracy") public Integer mAccuracy;

    public Location(Double latitude, Double longitude, Integer accuracy) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
    }

    public Integer getAccuracy() {
        return mAccuracy;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

}

package com.velnemex.sdk.core.model.submission;

import f.n.e.y.c;

/**
 * All three values are boxed, so any may be null. The constructor stores them as given.
 */
public class Location {
    @c("latitude") public Double mLatitude;
    @c("longitude") public Double mLongitude;
    @c("accuracy") public Integer mAccuracy;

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

/*
 * Captures device details for an install payload. Locale, country, time zone id and offset, model
 * and advertising identifier are read from DeviceHelper when the object is built. Gson serializes
 * them under the annotated keys. Equality comes from BaseModel's reflective comparison.
 */
package com.velnemex.sdk.core.model.installs;

import com.velnemex.sdk.helpers.DeviceHelper;

import com.google.gson.annotations.SerializedName;

public class Device extends BaseModel {

    @SerializedName("locale")
    public String mLocale = DeviceHelper.getDeviceLocale();

    @SerializedName("country")
    public String mCountry = DeviceHelper.getDeviceCountry();

    @SerializedName("timezone")
    public String mTimeZone = DeviceHelper.getTimeZoneId();

    /**
     * The offset is held as a String, so equals compares it with String.equals.
     */
    @SerializedName("timezone_offset")
    public String mTimeZoneOffset = DeviceHelper.getTimeZoneOffset();

    @SerializedName("model")
    public String mModel = DeviceHelper.getModel();

    /**
     * This field has neither getter nor setter, and mTimeZone has no setter. Both are reached only
     * through the public fields.
     */
    @SerializedName("advertising_identifier")
    public String mGoogleAdvertisingId = DeviceHelper.getGoogleAdvertisingId();

    public String getCountry() {
        return mCountry;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getModel() {
        return mModel;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getTimeZoneOffset() {
        return mTimeZoneOffset;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        mTimeZoneOffset = timeZoneOffset;
    }

}

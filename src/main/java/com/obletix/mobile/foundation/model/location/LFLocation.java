/*
 * Extends the platform Location so Jackson can read and write it, leaving out the "complete" and
 * "extras" properties, ignoring unknown ones and writing only non-default values. The constructors
 * pass straight to Location. equals and hashCode both read accuracy, altitude, bearing, latitude,
 * longitude, speed, time and provider, plus elapsed realtime nanos on API 17 and up, so objects
 * that compare equal also hash equally.
 */
package com.obletix.mobile.foundation.model.location;

import android.location.Location;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * <p>Geographical location data model with specific support for Jackson serialization and deserialization.</p>
 */
@JsonIgnoreProperties(ignoreUnknown = true,
        value = {
                "complete",
                "extras"
        })
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class LFLocation extends Location {

    // ----- Constructors -----
    /**
     * Default constructor.  This default constructor sets all fields to default values.
     */
    public LFLocation() {
        super("");
    }

    /**
     * Constructs a location for the given provider.
     *
     * @param provider the name of the provider that generated this location
     */
    public LFLocation(final String provider) {
        super(provider);
    }

    /**
     * Constructor copying the values of the given location.
     *
     * @param l The location whose data will be copied
     */
    public LFLocation(final Location l) {
        // Copies every value of the given location, so a platform fix can be turned into this
        // serializable type.
        super(l);
    }


    // ----- Operator Overrides -----
    /* (non-Javadoc)
     * @see android.location.Location#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        boolean ret;

        // ret is set on every branch and returned once at the end.
        if (this == o)
            ret = true;
        else
            if (o == null || getClass() != o.getClass())
                ret = false;
            else {
                final LFLocation that = (LFLocation) o;

                // Float.compare and Double.compare are used instead of ==, so NaN equals NaN and
                // 0.0 differs from -0.0. The checks stop at the first field that differs, and the
                // provider check comes last.
                if (Float.compare(that.getAccuracy(), getAccuracy()) != 0)
                    ret = false;
                else
                    if (Double.compare(that.getAltitude(), getAltitude()) != 0)
                        ret = false;
                    else
                        if (Float.compare(that.getBearing(), getBearing()) != 0)
                            ret = false;
                        else
                            if (Double.compare(that.getLatitude(), getLatitude()) != 0)
                                ret = false;
                            else
                                if (Double.compare(that.getLongitude(), getLongitude()) != 0)
                                    ret = false;
                                else
                                    if (Float.compare(that.getSpeed(), getSpeed()) != 0)
                                        ret = false;
                                    else
                                        if (getTime() != that.getTime())
                                            ret = false;
                                        else
                                            if (getProvider() != null ? getProvider().equals(that.getProvider()) : that.getProvider() == null)
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                    ret = getElapsedRealtimeNanos() == that.getElapsedRealtimeNanos();
                                                else
                                                    ret = true;
                                            else
                                                ret = false;
            }

        return ret;
    }

    /* (non-Javadoc)
     * @see android.location.Location#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // 177 seeds the sum and 31 multiplies it before each field is added.
        int result = 177;
        long l;

        result = prime * result + ((getProvider() == null) ? 0 : getProvider().hashCode());
        // The 64-bit time is folded to an int by XORing its high half into its low half.
        result = prime * result + (int) (getTime() ^ (getTime() >>> 32));

        // Because -0.0 == +0.0 in Java, both zeros map to 0L here, while any other value uses its
        // raw bits.
        l = (getLatitude() != +0.0d ? Double.doubleToLongBits(getLatitude()) : 0L);
        // Example: l = 0x0000000100000002 folds to 0x00000003.
        result = prime * result + (int) (l ^ (l >>> 32));

        l = (getLongitude() != +0.0d ? Double.doubleToLongBits(getLongitude()) : 0L);
        result = prime * result + (int) (l ^ (l >>> 32));

        l = (getAltitude() != +0.0d ? Double.doubleToLongBits(getAltitude()) : 0L);
        result = prime * result + (int) (l ^ (l >>> 32));

        // Float fields use the same rule as the doubles: zero adds 0, any other value adds its int
        // bits.
        result = prime * result + (getSpeed() != +0.0f ? Float.floatToIntBits(getSpeed()) : 0);
        result = prime * result + (getBearing() != +0.0f ? Float.floatToIntBits(getBearing()) : 0);
        result = prime * result + (getAccuracy() != +0.0f ? Float.floatToIntBits(getAccuracy()) : 0);

        // getElapsedRealtimeNanos exists only from API 17 (JELLY_BEAN_MR1). equals uses the same
        // guard, so both methods cover the same fields on each device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = prime * result + (int) (getElapsedRealtimeNanos() ^ (getElapsedRealtimeNanos() >>> 32));
        }

        return result;
    }
}

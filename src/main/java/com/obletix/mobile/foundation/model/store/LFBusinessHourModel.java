/*
 * Holds one start and end pair in seconds, read by Jackson from the start and end properties, with
 * value equality over both numbers.
 */
package com.obletix.mobile.foundation.model.store;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One opening span of a day: start and end as seconds from the start of a day (epoch day).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFBusinessHourModel extends LFModel {

    @JsonProperty("start")
    private long mStartTimeSeconds;

    @JsonProperty("end")
    private long mEndTimeSeconds;

    /**
     * No-argument constructor for Jackson, which then fills the fields from JSON.
     */
    public LFBusinessHourModel() {
    }

    public LFBusinessHourModel(final long startTimeSeconds, final long endTimeSeconds) {
        mStartTimeSeconds = startTimeSeconds;
        mEndTimeSeconds = endTimeSeconds;
    }

    public long getStartTimeSeconds() {
        return mStartTimeSeconds;
    }

    public long getEndTimeSeconds() {
        return mEndTimeSeconds;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final LFBusinessHourModel that = (LFBusinessHourModel) obj;
        // Equal only when both times match and the class is exactly the same, so a subclass
        // instance never equals this one.
        return mStartTimeSeconds == that.mStartTimeSeconds && mEndTimeSeconds == that.mEndTimeSeconds;
    }

    @Override
    public int hashCode() {
        // Folds each long to an int the way Long.hashCode does, then weights the start by 31. A
        // start of 32400 and an end of 61200 give 31 × 32400 + 61200 = 1065600.
        return 31 * (int) (mStartTimeSeconds ^ (mStartTimeSeconds >>> 32))
                + (int) (mEndTimeSeconds ^ (mEndTimeSeconds >>> 32));
    }

    @Override
    public String toString() {
        return "LFBusinessHourModel{mStartTimeSeconds=" + mStartTimeSeconds
                + ", mEndTimeSeconds=" + mEndTimeSeconds + "} " + super.toString();
    }
}

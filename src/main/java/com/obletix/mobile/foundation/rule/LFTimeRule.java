package com.obletix.mobile.foundation.rule;

import java.util.Date;

/**
 * TimeRule contains the skeleton structure for all the time-based rules.
 */
public abstract class LFTimeRule extends LFRule {
    /**
     * Null until setDate is called. LFTimePeriodRule treats null as a failed check.
     */
    protected Date mDate;

    /**
     * Constructor for the time rule.
     */
    public LFTimeRule() {
    }

    /**
     * setDate sets the date that will be tested in the rule.
     * @param date the date that will be tested.
     */
    public void setDate(final Date date) {
        mDate = date;
    }

    /**
     * retrieves the date in the time rule.
     * @return the date that will be compared within the rule when the rule is executing.
     */
    public Date getDate() {
        return mDate;
    }
}

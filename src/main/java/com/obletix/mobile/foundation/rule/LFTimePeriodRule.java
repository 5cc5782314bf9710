package com.obletix.mobile.foundation.rule;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;

import java.util.Date;

/**
 * The TimePeriodRule stipulates that the date must be inclusive between the startDate or the
 * endDate specified for the rule.
 */
public class LFTimePeriodRule extends LFTimeRule {
    protected Date mStartDate;
    protected Date mEndDate;

    /**
     * Constructor for the TimePeriodRule class.
     * @param startDate the start time of the range.
     * @param endDate the end time of the range.
     */
    public LFTimePeriodRule(final Date startDate, final Date endDate) {
        Validate.notNull(startDate, "startDate must not be null!");
        Validate.notNull(endDate, "endDate must not be null!");

        // Equal start and end dates are allowed and define a single instant.
        if (!startDate.equals(endDate)) {
            Validate.isTrue(startDate.before(endDate), "The end date must be after the start date!");
        }

        this.mStartDate = startDate;
        this.mEndDate = endDate;
    }

    /**
     * Checks whether or not the set day passes the TimePeriodRule.
     * @return boolean result if passes TimePeriodRule.
     */
    @Override
    public boolean execute() {
        boolean result = true;

        Date input = getDate();

        // A missing date logs an assertion failure and fails the rule.
        if (input == null) {
            LFLog.assertFail("LFRule", "Input must be valid before calling execute!");
            result = false;
        } else if (!input.equals(mStartDate) &&
                !input.equals(mEndDate) &&
                !(input.after(mStartDate) && input.before(mEndDate))) {
            result = false;
        }

        return result;
    }
}

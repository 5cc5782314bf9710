/*
 * Turns a list of refund steps into a SparseArray that maps each step's starting count to its
 * value, for display.
 */
package com.velnemex.sdk.helpers;

import android.util.SparseArray;

import com.velnemex.sdk.core.model.sharedentities.offer.ShmOfferRefundStep;

import java.util.List;

public class ShmOfferRefundStepHelper {

    /** Keys each step's value by the product count it starts from. */
    public static SparseArray<String> createDisplayableRefundSteps(List<ShmOfferRefundStep> steps) {
        SparseArray<String> displayable = new SparseArray<>();
        // A null list gives an empty array; when steps share a from value, the last one is kept.
        if (steps != null) {
            for (ShmOfferRefundStep step : steps) {
                displayable.put(step.getFrom(), step.getValue());
            }
        }
        return displayable;
    }
}

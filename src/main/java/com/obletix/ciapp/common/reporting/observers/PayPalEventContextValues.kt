/*
 * Translates a DataReporterPayPalContext into the string reported with a PayPal event. fromContext
 * maps one to one and is exhaustive, so each context has exactly one value, and a new context must
 * be given an entry here.
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.common.reporting.DataReporterPayPalContext

enum class PayPalEventContextValues(val value: String) {
    RECEIPT_SUBMIT("receiptsubmit"),
    CARD_LINK("cardlink"),
    PAYPAL_REDEEM("paypalRedeem"),
    ACCOUNT("paypalAccount");
    companion object {
        fun fromContext(context: DataReporterPayPalContext): PayPalEventContextValues {
            return when (context) {
                DataReporterPayPalContext.RECEIPT_SUBMIT -> RECEIPT_SUBMIT
                DataReporterPayPalContext.CARD_LINK -> CARD_LINK
                DataReporterPayPalContext.PAYPAL_REDEEM -> PAYPAL_REDEEM
                DataReporterPayPalContext.ACCOUNT -> ACCOUNT
            }
        }
    }
}

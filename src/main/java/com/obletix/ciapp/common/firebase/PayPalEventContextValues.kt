/*
 * Maps each reporting PayPal context to the exact string logged for it; values keep their mixed
 * casing, such as paypalRedeem.
 */
package com.obletix.ciapp.common.firebase

import com.obletix.ciapp.common.reporting.DataReporterPayPalContext

enum class PayPalEventContextValues(
        val value: String,
) {
    RECEIPT_SUBMIT("receiptsubmit"),
    CARD_LINK("cardlink"),
    PAYPAL_REDEEM("paypalRedeem"),
    ACCOUNT("paypalAccount")
    ;

    companion object {
        /**
         * Because the when is an expression, it must cover every context, so a new case will not
         * compile until it is mapped here.
         */
        fun fromContext(context: DataReporterPayPalContext) = when (context) {
            DataReporterPayPalContext.RECEIPT_SUBMIT -> RECEIPT_SUBMIT
            DataReporterPayPalContext.CARD_LINK -> CARD_LINK
            DataReporterPayPalContext.PAYPAL_REDEEM -> PAYPAL_REDEEM
            DataReporterPayPalContext.ACCOUNT -> ACCOUNT
        }
    }
}

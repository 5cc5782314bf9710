/*
 * Four fixed contexts, from receipt submission through card linking and redeeming to the account.
 */
package com.obletix.ciapp.common.reporting

enum class DataReporterPayPalContext {
    RECEIPT_SUBMIT,
    CARD_LINK,
    PAYPAL_REDEEM,
    ACCOUNT
}

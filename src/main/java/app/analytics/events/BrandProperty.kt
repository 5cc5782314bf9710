/*
 * Defines a closed set of key and value pairs for brand and receipt analytics. Each subclass fixes
 * its own string key and turns one typed input into the string value.
 */
package app.analytics.events

import app.ui.text.formatValue
import com.obletix.ciapp.common.reporting.observers.CardLinkedValues
import com.obletix.ciapp.common.reporting.observers.SubmitReceiptActionValues
import com.obletix.ciapp.common.reporting.observers.SubmitReceiptAttemptValues

sealed class BrandProperty(val key: String, val value: String) {

    /**
     * Store and brand display names pass through formatValue before being stored, while ids and
     * enum-backed values are kept as given.
     */
    class MerchantNameProperty(storeName: String) : BrandProperty("q_merchant_name", storeName.formatValue())
    class CardLinkedProperty(cardLinked: CardLinkedValues) : BrandProperty("q_account_linked_card_success", cardLinked.value)
    class BrandIdProperty(offerId: String) : BrandProperty("q_brand_id", offerId)
    /**
     * The count becomes its decimal text, so a count of 3 is stored as "3".
     */
    class BrandCountProperty(count: Int) : BrandProperty("q_brand_count", "$count")
    class BrandDisplayNameProperty(name: String) : BrandProperty("q_brand_name", name.formatValue())
    class SubmitReceiptActionProperty(result: SubmitReceiptActionValues) : BrandProperty("q_rs_submit_receipt_action", result.value)
    class SubmitReceiptAttemptProperty(attempt: SubmitReceiptAttemptValues) : BrandProperty("q_rs_submit_receipt_attempt_type", attempt.value)
}

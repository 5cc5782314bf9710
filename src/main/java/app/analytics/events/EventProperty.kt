/*
 * Describes analytics event parameters as a sealed set of string key and value pairs. Each
 * subclass picks a fixed key and maps its argument to a string. Free text is passed as given or
 * through formatValue, enum-like inputs contribute their value field, and an offer model gives its
 * product name. Booleans and offer types are translated into fixed words.
 */
package app.analytics.events

import app.ui.text.formatValue
import com.obletix.ciapp.common.reporting.observers.LoginTypeValues
import com.obletix.ciapp.common.reporting.observers.PayPalEventContextValues
import com.obletix.ciapp.common.reporting.observers.PermissionEventContextValues
import com.obletix.ciapp.common.reporting.observers.ReceiptPictureTypeValues
import com.obletix.ciapp.common.reporting.observers.ReceiptUploadTypeValues
import com.obletix.ciapp.common.firebase.VerifyEventSendByValues
import com.obletix.ciapp.rebates.model.OfferModel

sealed class EventProperty(val key: String, val value: String) {
    override fun toString() = "{key=\"$key\", value=\"$value"

    class StoreIdProperty(storeId: String) : EventProperty("storeID", storeId)
    class StoreNameProperty(storeName: String) : EventProperty("storeName", storeName.formatValue())
    class OfferIdProperty(offerId: String) : EventProperty("offerID", offerId)
    class OfferNameProperty(offer: OfferModel) : EventProperty("offerName", offer.productName.formatValue())
    /**
     * The when has no else branch, so it must cover every OfferType subclass; adding a new offer
     * type stops this from compiling until a branch is added. A Coupon is reported as "singleTrx"
     * and a Continuity as "Continuity".
     */
    class RebateTypeProperty(rebateType: OfferModel.OfferType): EventProperty(
        "rebateType",
        when(rebateType) {
            is OfferModel.OfferType.Coupon -> "singleTrx"
            is OfferModel.OfferType.Continuity -> "Continuity"
        }
    )
    class JumpCategoryProperty(jumpCategory: String) : EventProperty("jump_category", jumpCategory)
    class ReceiptOfferCountProperty(count: Int) : EventProperty("receiptOfferCount", "$count")
    class SignupTypeProperty(loginType: LoginTypeValues) : EventProperty("signupType", loginType.value)
    class CodeTypeProperty(sendByType: VerifyEventSendByValues) : EventProperty("codeType", sendByType.value)
    class PaypalTypeProperty(context: PayPalEventContextValues) : EventProperty("paypalType", context.value)
    class PermissionContextProperty(context: PermissionEventContextValues) : EventProperty("permissionType", context.value)
    /**
     * True gives "match", and false gives an empty string.
     */
    class UpcStateProperty(upcState: Boolean) : EventProperty("UPCstate", if (upcState) "match" else "")
    class ReceiptUploadTypeProperty(uploadType: ReceiptUploadTypeValues) : EventProperty("receiptUploadType", uploadType.value)
    class ReceiptPictureTypeProperty(pictureType: ReceiptPictureTypeValues) : EventProperty("receiptPictureType", pictureType.value)
    class ScreenNameProperty(name: String) : EventProperty("screenName", name)
    /**
     * The login flag becomes "logged_in" when true and "logged_out" when false.
     */
    class UserStateSelectionProperty(loggedIn: Boolean) : EventProperty("userStateAtSelection", if (loggedIn) "logged_in" else "logged_out")
    class ErrorDetailProperty(message: String) : EventProperty("errorDetail", message)
}

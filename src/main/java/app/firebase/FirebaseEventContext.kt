package app.firebase

import app.ui.text.formatValue
import com.obletix.ciapp.common.firebase.PayPalEventContextValues
import com.obletix.ciapp.common.firebase.PermissionEventContextValues
import com.obletix.ciapp.common.firebase.ReceiptPictureTypeValues
import com.obletix.ciapp.common.firebase.ReceiptUploadTypeValues
import com.obletix.ciapp.common.firebase.SignUpTypeValues
import com.obletix.ciapp.common.firebase.VerifyEventSendByValues
import com.obletix.ciapp.rebates.model.OfferModel

/**
 * Key-value pairs that are attached to logged Firebase events.
 */
sealed class FirebaseEventContext(val key: String, val value: String) {
    override fun toString() = "{key=\"$key\", value=\"$value"

    /**
     * Helper key-value pair builder to associate a store identifier with a logged event.
     */
    class StoreIdContext(storeId: String) : FirebaseEventContext("storeID", storeId)

    /**
     * Helper key-value pair builder to associate a store name with a logged event.
     */
    class StoreNameContext(storeName: String) : FirebaseEventContext("storeName", storeName.formatValue())

    /**
     * Helper key-value pair builder to associate an offer identifier with a logged event.
     */
    class OfferIdContext(offerId: String) : FirebaseEventContext("offerID", offerId)

    /**
     * Helper key-value pair builder to associate an offer name with a logged event.
     */
    class OfferNameContext(offer: OfferModel) : FirebaseEventContext("offerName", offer.productName.formatValue())

    class RebateTypeContext(rebateType: OfferModel.OfferType) : FirebaseEventContext("rebateType", when (rebateType) {
        is OfferModel.OfferType.Coupon -> "singleTrx"
        is OfferModel.OfferType.Continuity -> "Continuity"
    })

    /**
     * Helper key-value pair builder to associate the jump category name with a logged event.
     */
    class JumpCategoryContext(jumpCategory: String) : FirebaseEventContext("jump_category", jumpCategory)

    class ReceiptOfferCountContext(offerCount: Int) : FirebaseEventContext("receiptOfferCount", offerCount.toString())

    /**
     * Helper key-value pair builder to associate the user signup type with a logged event.
     */
    class SignUpTypeContext(
        signUpType: SignUpTypeValues
    ) : FirebaseEventContext("signupType", signUpType.value)

    /**
     * Helper key-value pair builder to associate a verification code type with a logged event.
     */
    class VerifyCodeTypeContext(
        sendByType: VerifyEventSendByValues
    ) : FirebaseEventContext("codeType", sendByType.value)

    /**
     * Helper key-value pair builder to associate a PayPal transaction action with a logged event.
     */
    class PayPalTypeContext(
        context: PayPalEventContextValues
    ) : FirebaseEventContext("paypalType", context.value)

    /**
     * Helper key-value pair builder to associate a permission state with a logged event.
     */
    class PermissionContext(context: PermissionEventContextValues) : FirebaseEventContext("permissionType", context.value)

    /**
     * Helper key-value pair builder to associate whether the UPC matched with a logged event.
     */
    class UpcStateContext(didMatch: Boolean) : FirebaseEventContext("UPCstate", if (didMatch) "match" else "")

    /**
     * Helper key-value pair builder to associate a receipt upload type
     * with a logged event.
     */
    class ReceiptUploadTypeContext(
        uploadType: ReceiptUploadTypeValues
    ) : FirebaseEventContext("receiptUploadType", uploadType.value)

    /**
     * Helper key-value pair builder to associate a receipt picture type
     * with a logged event.
     */
    class ReceiptPictureTypeContext(
        pictureType: ReceiptPictureTypeValues
    ) : FirebaseEventContext("receiptPictureType", pictureType.value)

    class UserStateAtSelectionContext(isLoggedIn: Boolean) : FirebaseEventContext("userStateAtSelection", if (isLoggedIn) "logged_in" else "logged_out")
}

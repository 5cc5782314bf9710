/*
 * Defines the closed set of user-flow events for login and registration, phone verification,
 * PayPal linking, location permission, offers, retailer cards and favorites, and receipt
 * submission. Every subtype is both an Event and a StateSetter, but the single setState here is
 * empty, so dispatching any of them leaves the navigator untouched. Payloads carry only the step's
 * context. Because the class is sealed, a when over FlowEvent can be exhaustive without an else
 * branch.
 */
package app.dashboard.events

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.reporting.DataReporterLoginRegisterType
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.common.reporting.DataReporterPermissionContext
import com.obletix.ciapp.common.reporting.DataReporterReceiptPictureType
import com.obletix.ciapp.common.reporting.DataReporterReceiptUploadType
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.retailers.model.RetailerModel

sealed class FlowEvent : Event(), StateSetter {

    /**
     * No subtype here overrides this, so each flow event reaches setState and returns without
     * touching the navigator.
     */
    override fun setState(navigator: AppNavigator) {
        // No state change from flow events
    }

    // Auth/Registration
    data class LoginCompleted(val userAccount: UserAccountModel) : FlowEvent()
    data class RegisterStarted(val loginRegisterType: DataReporterLoginRegisterType) : FlowEvent()
    data class RegisterCompleted(val userAccount: UserAccountModel) : FlowEvent()
    data class RegisterAbandoned(val loginRegisterType: DataReporterLoginRegisterType) : FlowEvent()
    /**
     * Payload-free steps are singleton objects, so any two references to one are the same instance
     * and compare equal.
     */
    object AccountDismissed : FlowEvent()

    // Phone Verification
    object VerifyRetry : FlowEvent()
    object PhoneVerifyCancelled : FlowEvent()
    /**
     * The same SendBy travels through tap, code entry and completion, so each stage of one
     * verification can report the same channel.
     */
    data class VerifyPhoneTapped(val sendBy: SendBy) : FlowEvent()
    data class VerifyCodeTapped(val sendBy: SendBy) : FlowEvent()
    data class VerifyCompleted(val sendBy: SendBy) : FlowEvent()
    /**
     * Unlike its neighbours, sendBy is a nullable var defaulting to null, so the event can be
     * built before the channel is known. Changing it later also changes this instance's equals and
     * hashCode.
     */
    data class VerifyTryAgain(var sendBy: SendBy? = null) : FlowEvent()

    // PayPal
    data class LinkPayPalTapped(val context: DataReporterPayPalContext) : FlowEvent()
    data class LinkPayPalLater(val context: DataReporterPayPalContext) : FlowEvent()
    data class LinkPayPalCompleted(val context: DataReporterPayPalContext) : FlowEvent()

    // Location Permission
    data class LocationPermission(val context: DataReporterPermissionContext) : FlowEvent()
    object LocationDenied : FlowEvent()
    object LocationSkipped : FlowEvent()
    object LocationRequested : FlowEvent()

    // Offers
    data class ActivateOfferTapped(val offer: OfferModel) : FlowEvent()
    data class ActivateOfferCompleted(val offer: OfferModel) : FlowEvent()
    data class ViewCategory(val category: String) : FlowEvent()
    object CategoryDismissed : FlowEvent()

    // Retailers - Card
    data class LinkRetailerTapped(val retailer: RetailerModel) : FlowEvent()
    data class LinkRetailerCompleted(val retailer: RetailerModel) : FlowEvent()
    data class LinkRetailerFailed(val retailer: RetailerModel) : FlowEvent()
    data class LinkCardNumber(val retailer: RetailerModel) : FlowEvent()
    data class LinkCardLater(val retailer: RetailerModel) : FlowEvent()
    data class RemoveCard(val retailer: RetailerModel) : FlowEvent()

    // Retailers - Favorite
    data class FavoriteRetailer(
        var retailer: RetailerModel? = null,
        var initialAccountState: Boolean? = null
    ) : FlowEvent()
    object FavoriteCancelled : FlowEvent()
    object RetailerSearchOpened : FlowEvent()
    /**
     * Data-class equality compares both lists by content, so two refreshes with the same store
     * names in the same order are equal.
     */
    data class LinkedRetailersRefreshed(
        val cardStoreNames: List<String>,
        val receiptStoreNames: List<String>
    ) : FlowEvent()
    object RetailerListDismissed : FlowEvent()

    // Receipt submission
    object ReceiptStarted : FlowEvent()
    object ReceiptCancelled : FlowEvent()
    data class SubmitReceiptTapped(val retailer: RetailerModel) : FlowEvent()
    data class SubmitReceiptChosen(val uploadType: DataReporterReceiptUploadType) : FlowEvent()
    data class SubmitReceiptPhotos(val pictureType: DataReporterReceiptPictureType) : FlowEvent()
    data class SubmitReceiptUpcMatched(val matched: Boolean) : FlowEvent()
    /**
     * offerCount is a plain Int with no range check, so zero is accepted as is.
     */
    data class SubmitReceiptCompleted(val storeName: String, val offerCount: Int) : FlowEvent()
    object ReceiptUploadFailed : FlowEvent()
    object ReceiptDismissed : FlowEvent()

    object OffersRefreshed : FlowEvent()
}

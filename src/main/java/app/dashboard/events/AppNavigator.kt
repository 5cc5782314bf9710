/*
 * Names the screens that a RetailerLinkEvent.Navigate carries and that a StateSetter is told of.
 * Screens with nothing to tell apart are single objects; the others are data classes whose field
 * picks the variant.
 */
package app.dashboard.events

import com.obletix.ciapp.common.reporting.BrowserScreen

/**
 * The screens the analytics observers tell apart.
 */
sealed class AppNavigator {
    object Launch : AppNavigator()
    object Login : AppNavigator()
    object Register : AppNavigator()
    object ForgotPassword : AppNavigator()
    /**
     * A data class, so two permission-request screens are equal only when their
     * PermissionRequestType is the same.
     */
    data class PermissionRequest(val type: PermissionRequestType) : AppNavigator()
    object Default : AppNavigator()
    object Offers : AppNavigator()
    object OfferDetail : AppNavigator()
    object OfferSearch : AppNavigator()
    object OfferCategory : AppNavigator()
    object ShoppingList : AppNavigator()
    object ShoppingListDetail : AppNavigator()
    object Retailers : AppNavigator()
    object LinkCard : AppNavigator()
    object Profile : AppNavigator()
    object About : AppNavigator()
    object AccountDetail : AppNavigator()
    object Help : AppNavigator()
    object AccountInfo : AppNavigator()
    object VerifyAccount : AppNavigator()
    object VerifyAccountCode : AppNavigator()
    object LinkPayPal : AppNavigator()
    object UnlinkPayPal : AppNavigator()
    object AccountPassword : AppNavigator()
    object AccountZipcode : AppNavigator()
    object PayoutStatus : AppNavigator()
    object ActivationHistory : AppNavigator()
    object ShoppingHistory : AppNavigator()
    /**
     * Equal when the kind is the same, so each of the three history kinds counts as its own
     * screen.
     */
    data class ShoppingHistoryDetail(val kind: ShoppingHistoryKind) : AppNavigator()
    /**
     * Equal when the BrowserScreen is equal, so each browser page counts as its own screen.
     */
    data class Browser(val screen: BrowserScreen) : AppNavigator()
    object NoScreen : AppNavigator()
}

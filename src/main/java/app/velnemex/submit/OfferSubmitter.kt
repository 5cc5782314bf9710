/*
 * Adds submitting an offer for an optional retailer id to the SDK's offer manager.
 */
package app.velnemex.submit

import com.velnemex.sdk.core.model.IShmSdkManager

interface OfferSubmitter : IShmSdkManager.ShmOfferManager {

    fun submitOffer(retailerId: String?)
}

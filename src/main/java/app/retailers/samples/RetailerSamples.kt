package app.retailers.samples

import com.obletix.ciapp.retailers.model.RetailerModel

/**
 * Three fixed retailers with ids "1" to "3". Each starts Unlinked with isNearby off.
 */
object RetailerSamples {
    val RECEIPT_RETAILER = RetailerModel(
        "1", "Bulk Club", "https://cdn.retailer-assets.example/cms/2017/02/bulk-club-1.jpg", RetailerModel.UserLinkState.Unlinked, isNearby = false, isUnlistedStore = false, storeType = RetailerModel.StoreType.Receipt, storeNameAlias = "costco", familiarName = "Bulk Club"
    )
    /**
     * The loyalty-card store type uses phone lookup and has its own not-found message, while
     * isUnlistedStore stays false.
     */
    val LOYALTY_CARD_RETAILER = RetailerModel(
        "2",
        "Fresh Basket",
        "https://cdn.retailer-assets.example/cms/2016/09/fresh-basket-1.jpg",
        RetailerModel.UserLinkState.Unlinked,
        isNearby = false,
        isUnlistedStore = false,
        storeType = RetailerModel.StoreType.LoyaltyCard(
            loyaltyType = RetailerModel.LoyaltyType.PHONE,
            loyaltyProgramUrl = "https://www.freshbasket.example",
            userNotFoundMessage = "This user hasn't been found"
        ),
        storeNameAlias = "safeway",
        familiarName = "Fresh Basket"
    )
    /**
     * This is the only sample with isUnlistedStore true, and its store type is Receipt.
     */
    val UNLISTED_STORES = RetailerModel(
        "3",
        "Unlisted Stores",
        "https://cdn.retailer-assets.example/qem/uploads/cms/retailer/135219_large--1597733670456.png",
        RetailerModel.UserLinkState.Unlinked,
        isNearby = false,
        isUnlistedStore = true,
        storeType = RetailerModel.StoreType.Receipt,
        storeNameAlias = "OtherRS",
        familiarName = "Unlisted Stores"
    )
}

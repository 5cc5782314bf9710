package app.retailers.samples

import com.obletix.ciapp.retailers.model.RetailerModel

/**
 * Three fixed retailers with ids "1" to "3". Each starts Unlinked with autolink off.
 */
object RetailerSamples {
    val RECEIPT_RETAILER = RetailerModel(
        "1", "Bulk Club", "https://cdn.retailer-assets.example/cms/2017/02/bulk-club-1.jpg", RetailerModel.UserLinkState.Unlinked, isAutolinkEnabled = false, isLoyaltyCardRequired = false, storeType = RetailerModel.StoreType.Receipt, retailerRootId = "costco", retailerName = "Bulk Club"
    )
    /**
     * The loyalty-card store type uses phone lookup and has its own not-found message, while
     * isLoyaltyCardRequired stays false.
     */
    val LOYALTY_CARD_RETAILER = RetailerModel(
        "2",
        "Fresh Basket",
        "https://cdn.retailer-assets.example/cms/2016/09/fresh-basket-1.jpg",
        RetailerModel.UserLinkState.Unlinked,
        isAutolinkEnabled = false,
        isLoyaltyCardRequired = false,
        storeType = RetailerModel.StoreType.LoyaltyCard(
            type = RetailerModel.LoyaltyType.PHONE,
            loyaltyUrl = "https://www.freshbasket.example",
            userNotFoundMessage = "This user hasn't been found"
        ),
        retailerRootId = "safeway",
        retailerName = "Fresh Basket"
    )
    /**
     * This is the only sample with isLoyaltyCardRequired true, and its store type is Receipt.
     */
    val UNLISTED_STORES = RetailerModel(
        "3",
        "Unlisted Stores",
        "https://cdn.retailer-assets.example/qem/uploads/cms/retailer/135219_large--1597733670456.png",
        RetailerModel.UserLinkState.Unlinked,
        isAutolinkEnabled = false,
        isLoyaltyCardRequired = true,
        storeType = RetailerModel.StoreType.Receipt,
        retailerRootId = "OtherRS",
        retailerName = "Unlisted Stores"
    )
}

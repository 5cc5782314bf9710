/*
 * Pairs each loyalty wording on the link-retailer screen with a lower-case and a capitalized
 * string resource, so a sentence can use the word at its start or in the middle. The presenter
 * turns a retailer's LoyaltyType into one of the three objects and passes their sources as format
 * arguments.
 */
package com.obletix.ciapp.redeem.model

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.retailers.model.RetailerModel.LoyaltyType

sealed class LoyaltyTypeUIModel(
    val lowerCaseSource: StringSource,
    val capitalizedSource: StringSource
) {

    object CardOrPhone : LoyaltyTypeUIModel(
        lowerCaseSource = StringSource.Res(R.string.linkRetailerScreen_lowerCaseCardOrPhone_text),
        capitalizedSource = StringSource.Res(R.string.linkRetailerScreen_capitalizedCardOrPhone_text)
    )

    object Card : LoyaltyTypeUIModel(
        lowerCaseSource = StringSource.Res(R.string.linkRetailerScreen_lowerCaseCard_text),
        capitalizedSource = StringSource.Res(R.string.linkRetailerScreen_capitalizedCard_text)
    )

    object Account : LoyaltyTypeUIModel(
        lowerCaseSource = StringSource.Res(R.string.linkRetailerScreen_lowerCaseAccount_text),
        capitalizedSource = StringSource.Res(R.string.linkRetailerScreen_capitalizedAccount_text)
    )

    companion object {

        /**
         * PHONE and KEY_TAG give Account, and CARD_OR_PHONE gives Card, so CardOrPhone is never
         * returned here. Because the when is an expression, a new LoyaltyType value must be added
         * before this compiles.
         */
        fun fromLoyaltyType(loyaltyType: LoyaltyType): LoyaltyTypeUIModel = when (loyaltyType) {
            LoyaltyType.CARD -> Card
            LoyaltyType.PHONE -> Account
            LoyaltyType.CARD_OR_PHONE -> Card
            LoyaltyType.KEY_TAG -> Account
        }
    }
}

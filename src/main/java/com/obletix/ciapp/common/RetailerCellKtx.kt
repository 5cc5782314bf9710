package com.obletix.ciapp.common

import app.ui.components.RetailerGridContentUIModel
import com.obletix.ciapp.retailers.model.RetailerModel

/**
 * A retailer as a grid cell: a linked loyalty card shows its identifier, a receipt store and an
 * unlinked one show the submit and link buttons.
 */
fun RetailerModel.toRetailerCellUiModel(isEditing: Boolean, isEditingLoading: Boolean) = RetailerGridContentUIModel(
    id = id,
    name = name,
    imageURL = imageUrl,
    isLoyaltyCardCompatible = storeType is RetailerModel.StoreType.LoyaltyCard,
    userLinkState = when (val state = userLinkState) {
        is RetailerModel.UserLinkState.LoyaltyCard -> RetailerGridContentUIModel.UserLinkState.Linked(state.identifier)
        is RetailerModel.UserLinkState.Receipt -> RetailerGridContentUIModel.UserLinkState.Pending
        is RetailerModel.UserLinkState.Unlinked -> RetailerGridContentUIModel.UserLinkState.Unlinked
    },
    isEditing = isEditing,
    isEditingLoading = isEditingLoading
)

/*
 * Lists the kinds of cell a multi-type list can show. Each constant's ordinal doubles as its
 * integer RecyclerView view type.
 */
package com.velnemex.sdk.features.commons;

public enum CellType {
    PROOF_PICTURE_PREVIEW,
    PROOF_CAPTURE_CAMERA,

    // Admin
    ADMIN_HEADER_ITEM,
    ADMIN_BUTTON_ITEM,
    ADMIN_VALUE_ITEM,
    ADMIN_SWITCH_ITEM,
    ADMIN_IMAGE_ITEM,
    ADMIN_RADIO_GROUP_ITEM,
    ADMIN_RADIOBUTTON_ITEM;

    public int getValue() {
        return ordinal();
    }
}

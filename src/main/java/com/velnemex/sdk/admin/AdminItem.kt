/*
 * Models the rows of an admin screen as a closed set of item kinds, each binding its own CellType,
 * so a consumer can choose a layout from cellType and read title from any item.
 */
package com.velnemex.sdk.admin

import android.widget.CompoundButton
import com.velnemex.sdk.features.commons.CellType

sealed class AdminItem(val cellType: CellType) {

    abstract val title: String

    data class Button(override val title: String, val action: () -> Unit) :
        AdminItem(CellType.ADMIN_BUTTON_ITEM)

    /**
     * The listener type is written fully qualified because, inside AdminItem, the bare name
     * RadioGroup means this nested class rather than the Android widget.
     */
    data class RadioGroup(override val title: String, val boxCheckedId: Int = 0, val radioButtonList: List<Radio>, val onCheckedChangeListener: android.widget.RadioGroup.OnCheckedChangeListener): AdminItem(CellType.ADMIN_RADIO_GROUP_ITEM) {
        data class Radio(val title: String, val id: Int = 0, val value: Int? = null, val isChecked: Boolean = false)
    }

    /**
     * switchValue gives the state to show, and the listener receives later toggles.
     */
    data class Switch(override val title: String, val switchValue: Boolean, val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener): AdminItem(CellType.ADMIN_SWITCH_ITEM)

    data class Image(override val title: String, val pathName: String, val action: () -> Unit) : AdminItem(CellType.ADMIN_IMAGE_ITEM)

    data class Value(override val title: String, val value: String) :
        AdminItem(CellType.ADMIN_VALUE_ITEM)

    data class Header(override val title: String) :
        AdminItem(CellType.ADMIN_HEADER_ITEM)
}

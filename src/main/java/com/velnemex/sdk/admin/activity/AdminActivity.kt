/*
 * Base for admin screens: on create it inflates admin_layout, sets a fixed headline and fills a
 * vertical RecyclerView from the subclass's adminItemList. Rows are rendered by a
 * MultiTypeRecyclerViewAdapter, which gets the shared binders map keyed by CellType and each item
 * paired with its own cellType.
 */
package com.velnemex.sdk.admin.activity

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velnemex.sdk.R
import com.velnemex.sdk.admin.AdminItem
import com.velnemex.sdk.admin.binders.AdminButtonItemBinder
import com.velnemex.sdk.admin.binders.AdminHeaderItemBinder
import com.velnemex.sdk.admin.binders.AdminImageBinder
import com.velnemex.sdk.admin.binders.AdminRadioGroupBinder
import com.velnemex.sdk.admin.binders.AdminSwitchBinder
import com.velnemex.sdk.admin.binders.AdminValueItemBinder
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage
import com.velnemex.sdk.extensions.toAndroidPairList
import com.velnemex.sdk.features.BaseActivity
import com.velnemex.sdk.features.commons.CellType
import com.velnemex.sdk.features.commons.adapter.MultiTypeRecyclerViewAdapter
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder

abstract class AdminActivity : BaseActivity() {
    /**
     * One binder per admin CellType, six in all, created with each activity instance.
     */
    @JvmField
    val binders: Map<CellType, AbstractCellItemsBinder<out RecyclerView.ViewHolder?, out AdminItem>> =
        mapOf(
            CellType.ADMIN_HEADER_ITEM to AdminHeaderItemBinder(),
            CellType.ADMIN_BUTTON_ITEM to AdminButtonItemBinder(),
            CellType.ADMIN_VALUE_ITEM to AdminValueItemBinder(),
            CellType.ADMIN_RADIO_GROUP_ITEM to AdminRadioGroupBinder(),
            CellType.ADMIN_IMAGE_ITEM to AdminImageBinder(),
            CellType.ADMIN_SWITCH_ITEM to AdminSwitchBinder()
        )

    override fun getPageName(): ShmAnalyticPage? = null
    override fun getPageParameters(): Map<String, String>? = null

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        super.onCreateSafe(savedInstanceState)
        // Must come before the findViewById calls, which only find views in the inflated layout.
        setContentView(R.layout.admin_layout)
        findViewById<TextView>(R.id.adminHeadline).apply {
            text = "SDK Testing"
        }

        findViewById<RecyclerView>(R.id.adminRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // adminItemList is read just once here and mapped to (cellType, item) pairs, so lists
            // a subclass getter returns later never reach this adapter.
            adapter = MultiTypeRecyclerViewAdapter(
                binders as Map<CellType, AbstractCellItemsBinder<*, *>>,
                adminItemList.map { it.cellType to it }.toAndroidPairList()
            )
        }
    }

    /**
     * Read from onCreateSafe after super.onCreateSafe, so a subclass must be able to supply it at
     * that point.
     */
    abstract val adminItemList: List<AdminItem>
}

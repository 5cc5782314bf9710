/*
 * Renders an AdminItem.Value as a read-only row of two text views, the item's title and its value,
 * with no listeners; newViewHolder inflates item_admin_value and keeps both views, and
 * bindViewHolder overwrites both texts.
 */
package com.velnemex.sdk.admin.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velnemex.sdk.R
import com.velnemex.sdk.admin.AdminItem
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder

class AdminValueItemBinder : AbstractCellItemsBinder<AdminValueItemBinder.ViewHolder, AdminItem.Value>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textAdminValueItem: TextView = itemView.findViewById(R.id.adminValueItemTitle)
        val adminValueItem: TextView = itemView.findViewById(R.id.adminValueItem)
    }

    override fun newViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val v = inflater.inflate(R.layout.item_admin_value, parent, false)
        return ViewHolder(v)
    }

    override fun bindViewHolder(holder: ViewHolder, cellItem: AdminItem.Value, position: Int) {
        holder.textAdminValueItem.text = cellItem.title
        // Both texts are set on every bind, so a reused row never shows text left from an earlier
        // item.
        holder.adminValueItem.text = cellItem.value
    }

}

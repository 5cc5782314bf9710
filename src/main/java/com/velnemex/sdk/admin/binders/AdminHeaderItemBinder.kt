/*
 * Renders an AdminItem.Header as a text-only row: newViewHolder inflates item_admin_header and
 * looks up its title view once, and bindViewHolder copies the item's title into it on each bind.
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

class AdminHeaderItemBinder : AbstractCellItemsBinder<AdminHeaderItemBinder.ViewHolder, AdminItem.Header>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textAdminHeader: TextView = itemView.findViewById(R.id.adminHeaderItemTitle)
    }

    override fun newViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the layout's params are resolved against it.
        val v = inflater.inflate(R.layout.item_admin_header, parent, false)
        return ViewHolder(v)
    }

    override fun bindViewHolder(holder: ViewHolder, cellItem: AdminItem.Header, position: Int) {
        holder.textAdminHeader.text = cellItem.title
    }

}

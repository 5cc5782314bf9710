/*
 * Renders an AdminItem.Button as a single tappable text row: newViewHolder inflates
 * item_admin_button and keeps its title view in a ViewHolder, and bindViewHolder writes the item's
 * title and wires a tap to the item's action.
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

class AdminButtonItemBinder : AbstractCellItemsBinder<AdminButtonItemBinder.ViewHolder, AdminItem.Button>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textAdminButton: TextView = itemView.findViewById(R.id.adminButtonItemTitle)
    }

    override fun newViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.item_admin_button, parent, false)
        return ViewHolder(v)
    }

    override fun bindViewHolder(holder: ViewHolder, cellItem: AdminItem.Button, position: Int) {
        holder.apply {
            textAdminButton.text = cellItem.title
            // Each bind replaces the earlier listener, so a recycled row runs only the action of
            // the item it currently shows.
            textAdminButton.setOnClickListener { cellItem.action.invoke() }
        }
    }

}

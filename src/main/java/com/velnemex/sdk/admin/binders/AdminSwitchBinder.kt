/*
 * Renders an AdminItem.Switch as a title with an on/off switch whose state comes from switchValue,
 * and hands later user toggles to the item's onCheckedChangeListener.
 */
package com.velnemex.sdk.admin.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velnemex.sdk.R
import com.velnemex.sdk.admin.AdminItem
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder

class AdminSwitchBinder : AbstractCellItemsBinder<AdminSwitchBinder.ViewHolder, AdminItem.Switch>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textAdminSwitchItem: TextView = itemView.findViewById(R.id.adminSwitchItemTitle)
        val adminSwitchItem: Switch = itemView.findViewById(R.id.adminSwitchItem)
    }

    override fun newViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val v = inflater.inflate(R.layout.item_admin_switch, parent, false)
        return ViewHolder(v)
    }

    override fun bindViewHolder(holder: ViewHolder, cellItem: AdminItem.Switch, position: Int) {
        holder.textAdminSwitchItem.text = cellItem.title
        // A recycled holder still carries the previous item's listener, so it is removed before
        // isChecked is set; otherwise setting, say, true over false would call that listener, or
        // the new one, with a change the user never made.
        holder.adminSwitchItem.setOnCheckedChangeListener(null)
        holder.adminSwitchItem.isChecked = cellItem.switchValue
        holder.adminSwitchItem.setOnCheckedChangeListener(cellItem.onCheckedChangeListener)
    }

}

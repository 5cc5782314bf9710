/*
 * Renders an AdminItem.RadioGroup as a title plus one radio button per entry in radioButtonList.
 * Buttons are not kept in the ViewHolder: each bind empties the group and inflates fresh ones from
 * item_admin_radio_button, so a recycled row can take a list of any length. The item's
 * onCheckedChangeListener is attached only after the buttons and the initial check are in place.
 */
package com.velnemex.sdk.admin.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.velnemex.sdk.R
import com.velnemex.sdk.SharedApplication
import com.velnemex.sdk.admin.AdminItem
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder
import androidx.core.content.ContextCompat

class AdminRadioGroupBinder : AbstractCellItemsBinder<AdminRadioGroupBinder.ViewHolder, AdminItem.RadioGroup>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adminRadioGroupItemTitle: TextView = itemView.findViewById(R.id.adminRadioGroupItemTitle)
        val adminRadioGroupItem: RadioGroup = itemView.findViewById(R.id.adminRadioGroupItem)
    }

    override fun newViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val v = inflater.inflate(R.layout.item_admin_radio_group, parent, false)
        return ViewHolder(v)
    }

    override fun bindViewHolder(holder: ViewHolder, cellItem: AdminItem.RadioGroup, position: Int) {
        val radioButtonList = cellItem.radioButtonList
        val context = SharedApplication.getInstance().applicationContext
        val inflater = LayoutInflater.from(context)

        holder.adminRadioGroupItemTitle.text = cellItem.title

        // Detaching the listener first keeps clearCheck, removeAllViews and the initial check
        // below from reporting changes to the previous or the current item.
        holder.adminRadioGroupItem.setOnCheckedChangeListener(null)
        holder.adminRadioGroupItem.clearCheck()
        holder.adminRadioGroupItem.removeAllViews()

        for (radio in radioButtonList) {
            val radioButton = inflater.inflate(
                R.layout.item_admin_radio_button,
                holder.adminRadioGroupItem, false
            ) as AppCompatRadioButton
            radioButton.buttonTintList = ContextCompat.getColorStateList(context, R.color.radio_button_selector)
            radioButton.text = radio.title
            // Using radio.id as the view id makes the checkedId passed to the listener equal to
            // the entry's id.
            radioButton.id = radio.id

            // For example, with entries of ids 1, 2 and 3 and boxCheckedId 2, only the second
            // button starts checked; if no id matches, none is.
            if (radio.id == cellItem.boxCheckedId)
                radioButton.isChecked = true

            holder.adminRadioGroupItem.addView(radioButton)
        }

        holder.adminRadioGroupItem.setOnCheckedChangeListener(cellItem.onCheckedChangeListener)
    }

}

/*
 * Renders an AdminItem.Image as a clickable row with a picture and a caption. newViewHolder
 * inflates item_admin_image and keeps the image, caption and container views; bindViewHolder loads
 * the item's pathName into the image through Glide, sets the caption and routes taps on the
 * container to the item's action.
 */
package com.velnemex.sdk.admin.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velnemex.sdk.R
import com.velnemex.sdk.admin.AdminItem
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class AdminImageBinder : AbstractCellItemsBinder<AdminImageBinder.ViewHolder, AdminItem.Image>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adminImageItem: ImageView = itemView.findViewById(R.id.adminImageItem)
        val adminImageItemTextView: TextView = itemView.findViewById(R.id.adminImageItemTitle)
        val adminImageItemLayout: LinearLayout = itemView.findViewById(R.id.adminImageItemLayout)
    }

    override fun newViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val v = inflater.inflate(R.layout.item_admin_image, parent, false)
        return ViewHolder(v)
    }

    override fun bindViewHolder(holder: ViewHolder, cellItem: AdminItem.Image, position: Int) {
        Glide.with(holder.itemView.context)
            .load(cellItem.pathName)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(holder.adminImageItem)

        holder.adminImageItemTextView.text = cellItem.title

        // The listener sits on the whole layout, so a tap on either the picture or the caption
        // runs the action.
        holder.adminImageItemLayout.setOnClickListener {
            cellItem.action.invoke()
        }

    }

}

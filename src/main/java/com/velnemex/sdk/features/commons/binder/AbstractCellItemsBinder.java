package com.velnemex.sdk.features.commons.binder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the view holders of one cell type of MultiTypeRecyclerViewAdapter.
 */
public abstract class AbstractCellItemsBinder<VH extends RecyclerView.ViewHolder, T> {

    public int mSelectedItem = -1;

    public abstract VH newViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, T item, int position);

    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }
}

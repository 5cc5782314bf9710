/*
 * Drives a RecyclerView from a list of (cell type, payload) pairs and hands view creation and
 * binding to a per-type binder taken from a map. getItemViewType turns a pair's type into its
 * ordinal, and onCreateViewHolder maps that ordinal back through CellType.values() to pick the
 * binder, so the map needs a binder for every type present in the list. Each mutation method
 * changes the list first and then sends the matching RecyclerView notification. The selected
 * position lives in the adapter and is pushed onto the binder just before each bind.
 */
package com.velnemex.sdk.features.commons.adapter;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velnemex.sdk.features.commons.CellType;
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder;

import java.util.List;
import java.util.Map;

public class MultiTypeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* ***************************************************************
     *
     * ATTRIBUTES
     *
     **************************************************************** */

    public List<Pair<CellType, Object>> mCellItems;
    public Map<CellType, AbstractCellItemsBinder> mBinders;
    /**
     * -1 means no row is selected, and setSelectedItem skips notifying a previous position of -1.
     */
    public int mSelectedItem = -1;

    /* ***************************************************************
     *
     * CONSTRUCTOR
     *
     **************************************************************** */

    public MultiTypeRecyclerViewAdapter(Map<CellType, AbstractCellItemsBinder> binders, List<Pair<CellType, Object>> items) {
        super();
        mBinders = binders;
        // The list is kept by reference, so code that changes it directly must notify the adapter
        // itself.
        mCellItems = items;
    }

    /* ***************************************************************
     *
     * BUSINESS
     *
     **************************************************************** */

    public List<Pair<CellType, Object>> getCellItems() {
        return mCellItems;
    }

    public void addItem(Pair<CellType, Object> pair) {
        mCellItems.add(pair);
        // The new pair sits at the end, so its index is the new size minus one; a list of 3 grows
        // to 4 and position 3 is notified.
        notifyItemInserted(mCellItems.size() - 1);
    }

    public boolean addItemAt(int position, Pair<CellType, Object> pair) {
        boolean itemAdded = false;
        // A position equal to the size appends at the end; a larger one is refused, returning
        // false with no notification.
        if (position <= mCellItems.size()) {
            mCellItems.add(position, pair);
            notifyItemInserted(position);
            itemAdded = true;
        }
        return itemAdded;
    }

    public void addItems(List<Pair<CellType, Object>> pairList) {
        // Taken before addAll so the range notification starts at the first new item; appending 2
        // items to a list of 5 notifies positions 5 and 6.
        int positionStart = mCellItems.size();
        mCellItems.addAll(pairList);
        notifyItemRangeInserted(positionStart, pairList.size());
    }

    public void removeItem(int index) {
        mCellItems.remove(index);
        notifyItemRemoved(index);
    }

    public void updateItem(int index, Pair<CellType, Object> pair) {
        // An index past the end is ignored, with no change and no notification.
        if (index < mCellItems.size()) {
            mCellItems.set(index, pair);
            notifyItemChanged(index);
        }
    }

    public void updateItems(List<Pair<CellType, Object>> pairs) {
        mCellItems.clear();
        mCellItems.addAll(pairs);
        // A whole-list replacement carries no per-position information, so every row is rebound.
        notifyDataSetChanged();
    }

    public void setSelectedItem(int selectedPosition) {
        int previousPosition = mSelectedItem;
        mSelectedItem = selectedPosition;
        // The previously selected row is rebound too, so it no longer shows as selected.
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    /* ***************************************************************
     *
     * WORK
     *
     **************************************************************** */

    @Override
    public int getItemViewType(int position) {
        return mCellItems.get(position).first.getValue();
    }

    @Override
    public int getItemCount() {
        return mCellItems.size();
    }

    /* ***************************************************************
     *
     * ViewHolder
     *
     **************************************************************** */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Pair<CellType, Object> pair = mCellItems.get(position);
        Object object = pair.second;
        CellType type = pair.first;
        AbstractCellItemsBinder binder = mBinders.get(type);
        // One binder serves every row of its type, so the current selection is set on it before
        // each bind.
        binder.setSelectedItem(mSelectedItem);
        binder.bindViewHolder(holder, object, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType, since the view type is the CellType ordinal.
        CellType type = CellType.values()[viewType];
        AbstractCellItemsBinder binder = mBinders.get(type);
        return binder.newViewHolder(parent);
    }
}

package com.obletix.mobile.ui.templates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.apache.commons.lang.Validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a caller-owned list whose rows are produced by one item template. View types are
 * keyed by each item's runtime class. The list is not copied, so notifyDataSetChanged must be
 * called after changing it.
 */
public class LUBaseAdapter<T> extends BaseAdapter {
    private final List<T> mItems;
    private final LayoutInflater mLayoutInflater;
    private final LUAdapterItemTemplate<T> mListItemTemplate;
    private Map<Class<?>, Integer> mViewTypeMap;
    /**
     * The view type count last reported, which a list view reads once, at setAdapter.
     */
    private int mViewTypeCount;

    public LUBaseAdapter(Context context, List<T> items, LUAdapterItemTemplate<T> listItemTemplate) {
        Validate.notNull(context);
        Validate.notNull(items);
        Validate.notNull(listItemTemplate);

        mItems = items;
        mListItemTemplate = listItemTemplate;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type map is built lazily from the whole list, in order of first appearance. For
        // example, classes [A, B, A, C] map to A=0, B=1, C=2.
        T item = getItem(position);

        if (mViewTypeMap == null) {
            buildViewTypeMaps();
        }

        // A class first seen after the list read the view type count has no recycler slot there,
        // so its rows are not recycled.
        int viewType = mViewTypeMap.get(item.getClass());
        return viewType < mViewTypeCount ? viewType : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        if (mViewTypeMap == null) {
            buildViewTypeMaps();
        }

        // An empty list still reports one view type, because ListView needs at least one.
        mViewTypeCount = mViewTypeMap.size() == 0 ? 1 : mViewTypeMap.size();
        return mViewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = mItems.get(position);

        if (convertView == null) {
            int layoutResource = mListItemTemplate.getLayoutResource(item);
            convertView = getLayoutInflater().inflate(layoutResource, parent, false);
        }

        mListItemTemplate.bindView(convertView, item);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        T item = mItems.get(position);

        if (convertView == null) {
            int dropDownLayoutResource = mListItemTemplate.getDropDownLayoutResource(item);
            convertView = getLayoutInflater().inflate(dropDownLayoutResource, parent, false);
        }

        mListItemTemplate.bindView(convertView, item);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return mListItemTemplate.isEnabled(mItems.get(position));
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Notifies the attached observers that the underlying data has been changed and any View reflecting the data set
     * should refresh itself.
     */
    @Override
    public void notifyDataSetChanged() {
        // Classes new to the changed list get the next free view types; classes already seen
        // keep the view types they were given before.
        buildViewTypeMaps();
        super.notifyDataSetChanged();
    }

    public int getPosition(T item) {
        // Uses equals() on the list; returns -1 when the item is absent.
        return mItems.indexOf(item);
    }

    private void buildViewTypeMaps() {
        if (mViewTypeMap == null) {
            mViewTypeMap = new HashMap<Class<?>, Integer>();
        }
        int viewType = mViewTypeMap.size();

        for (T item : mItems) {
            Class<?> itemClass = item.getClass();

            if (!mViewTypeMap.containsKey(itemClass)) {
                mViewTypeMap.put(itemClass, viewType);
                viewType++;
            }
        }
    }

    protected LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }
}

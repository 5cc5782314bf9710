/*
 * Adapts LUBaseAdapter to one row layout: the constructor wraps the layout id and Callback in an
 * LUAdapterItemTemplate whose bindView and isEnabled pass each item to the callback, and whose
 * getLayoutResource returns the same id for every item.
 */
package com.obletix.mobile.ui.adapter;

import android.content.Context;
import android.view.View;

import com.obletix.mobile.ui.templates.adapter.LUAdapterItemTemplate;
import com.obletix.mobile.ui.templates.adapter.LUBaseAdapter;

import java.util.List;

/**
 * An LUBaseAdapter whose rows all come from one layout, bound and enabled by a callback.
 */
public class LUSimpleListAdapter<T> extends LUBaseAdapter<T> {

    public interface Callback<T> {
        void onBindListAdapterView(View view, T item);

        boolean onIsListAdapterItemEnabled(T item);
    }

    /**
     * The unchecked cast from List<? extends T> to List<T> lets callers pass a list of a subtype
     * of T.
     */
    @SuppressWarnings("unchecked")
    public LUSimpleListAdapter(Context context, List<? extends T> items, final int layoutResId,
                              final Callback<T> callback) {
        super(context, (List<T>) items, new LUAdapterItemTemplate<T>() {
            @Override
            public void bindView(View view, T listItem) {
                callback.onBindListAdapterView(view, listItem);
            }

            @Override
            public int getLayoutResource(T listItem) {
                return layoutResId;
            }

            @Override
            public boolean isEnabled(T listItem) {
                return callback.onIsListAdapterItemEnabled(listItem);
            }
        });
    }
}

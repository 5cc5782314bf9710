/*
 * Binds each chooser option string into a label TextView in its own row layout, caching the
 * looked-up label in a holder stored as the view's tag.
 */
package com.obletix.ciapp.ui.shared.templates.chooser.group;

import android.view.View;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.adapter.LUAdapterItemTemplate;

/**
 * Adapter Item Template for the NCGroupedChooserDialogFragmentTemplate.
 */
public class NCGroupedChooserAdapterItemTemplate extends LUAdapterItemTemplate<String> {
    @Override
    public void bindView(final View view, final String listItem) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A recycled row already carries its holder, so the findViewById lookup runs only the
        // first time a view is bound.
        if (null == holder) {
            holder = new ViewHolder();
            holder.mLabelTextView = (TextView) view.findViewById(R.id.label);
            view.setTag(holder);
        }

        holder.mLabelTextView.setText(listItem);
    }

    @Override
    public int getLayoutResource(final String listItem) {
        return R.layout.nc_grouped_chooser_adapter_item_template;
    }

    protected static class ViewHolder {
        TextView mLabelTextView;
    }
}

/*
 * Binds a title string to the label TextView of the nc_legend_titlebar_title_template layout,
 * serving as the row template for the legend title list adapters.
 */
package com.obletix.ciapp.ui.legend.oldschool;

import android.view.View;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.adapter.LUAdapterItemTemplate;

public class NCLegendTitleBarTitleTemplate
    extends LUAdapterItemTemplate<String>
{

    @Override
    public void bindView(View view, String listItem)
    {
        // Reads a holder from the view's tag, creating one and looking up the label when the tag
        // is null.
        ViewHolder holder = (ViewHolder) view.getTag();

        if(holder == null)
        {
            holder = new ViewHolder();
            holder.mLabel = (TextView) view.findViewById(R.id.label);
        }

        holder.mLabel.setText(listItem);
    }

    @Override
    public int getLayoutResource(String listItem)
    {
        return R.layout.nc_legend_titlebar_title_template;
    }

    static class ViewHolder
    {
        TextView mLabel;
    }
}

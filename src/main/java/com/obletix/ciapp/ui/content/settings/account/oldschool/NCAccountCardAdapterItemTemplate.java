/*
 * Binds one savings card list row by putting the merchant name into a label, using a view holder
 * kept in the row view's tag so the TextView lookup runs once per inflated view.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.view.View;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.ui.templates.adapter.LUAdapterItemTemplate;

public class NCAccountCardAdapterItemTemplate extends LUAdapterItemTemplate<LFSavingsCardModel> {

    @Override
    public void bindView(View view, LFSavingsCardModel listItem) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The tag must be null or a ViewHolder; any other tag makes the cast fail.
        if (null == holder) {
            holder = new ViewHolder();
            holder.mLabel = (TextView) view.findViewById(R.id.label);
            view.setTag(holder);
        }

        LFMerchantModel merchantModel = listItem.getMerchant();
        // A card with no merchant shows an empty label.
        String merchantStr = (merchantModel != null) ? merchantModel.getMerchantName() : "";
        holder.mLabel.setText(merchantStr);
    }

    @Override
    public int getLayoutResource(LFSavingsCardModel listItem) {
        // Every item uses the same layout, whatever the card.
        return R.layout.nc_account_card_adapter_item_template;
    }

    static class ViewHolder {
        TextView mLabel;
    }
}

/*
 * Read-only vertical list of coupons checked against a list of API errors, reusing the
 * scanned-offer row layout. A valid coupon's row shows the offer title, a submit label and a
 * ticked box. An invalid coupon's row shows its own error message in a warning colour and an empty
 * box. The remove cross is hidden in both cases. setErrorList has to come before addAllCoupons,
 * because validity is computed from mErrorList while the sort runs and while each row is built.
 */
package com.velnemex.sdk.features.scanner.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.errors.ApiErrorObject;
import com.velnemex.sdk.core.model.submission.Coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;

import androidx.core.content.ContextCompat;

public class ValidationCouponListView extends LinearLayout
{
    /**
     * Starts as an empty list from init, is replaced by setErrorList, and is read by every
     * validity check.
     */
    public List<ApiErrorObject> mErrorList;

    public ValidationCouponListView(Context context)
    {
        super(context);
        init();
    }

    public ValidationCouponListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ValidationCouponListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void addCoupon(Coupon coupon)
    {
        // Unlike the submission list, rows are appended at the end, so they keep the order of the
        // list passed in.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_scanned_offer_list_view, this, false);

        boolean isCouponValid = coupon.isValid(mErrorList);

        //Title
        TextView title = view.findViewById(R.id.item_scanned_offer_title);
        title.setText(coupon.getOffer().getTitle());

        //Rebate summary
        TextView rebateSummary = view.findViewById(R.id.item_scanned_offer_rebate_summary);
        // Lifts any line limit from the shared layout so a long error message is shown in full.
        rebateSummary.setMaxLines(Integer.MAX_VALUE);

        String rebateText;
        if (isCouponValid)
        {
            rebateText = getContext().getString(R.string.shm_submission_error_interstitial_submit_coupon_label);
        }
        else
        {
            rebateText = coupon.getErrorHumanMessage(mErrorList);
        }

        rebateSummary.setText(rebateText);
        // Colour and checkbox icon follow the same validity flag as the text.
        int color = isCouponValid ? R.color.shm_scanned_offer_rebate_label : R.color.shm_default_warning_text_color;
        rebateSummary.setTextColor(ContextCompat.getColor(getContext(), color));

        //Checkbox
        ImageView checkbox = view.findViewById(R.id.scanned_offer_checkbox);
        int checkboxResId = isCouponValid ? R.drawable.shm_ic_checkbox_on : R.drawable.shm_ic_checkbox_off;
        Drawable checkboxDrawable = AppCompatResources.getDrawable(getContext(), checkboxResId);
        checkbox.setImageDrawable(checkboxDrawable);

        //Cross
        (view.findViewById(R.id.scanned_offer_list_image_view)).setVisibility(View.INVISIBLE);

        //View
        addView(view);
    }

    private void init()
    {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.shm_spacing_small);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.shm_velnemex_button_height) + (2 * paddingTop);
        setPadding(0, 0, 0, paddingBottom);
        // Unlike the submission list, a divider is also drawn above the first row.
        setShowDividers(SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_BEGINNING | SHOW_DIVIDER_END);

        Drawable drawable = getResources().getDrawable(R.drawable.shm_list_choice_divider);
        setDividerDrawable(drawable);

        mErrorList = new ArrayList<>();
    }

    public void addAllCoupons(List<Coupon> couponList, boolean shouldSort)
    {
        if (shouldSort)
        {
            // Sorts the caller's list in place, with invalid coupons comparing lower so they come
            // first and valid ones last. Collections.sort is stable, so order within each group is
            // kept, e.g. [valid A, invalid B, valid C] becomes [B, A, C].
            Collections.sort(couponList, (couponLhs, couponRhs) ->
            {
                boolean isLhsValid = couponLhs.isValid(mErrorList);
                boolean isRhsValid = couponRhs.isValid(mErrorList);

                if (isLhsValid && !isRhsValid)
                {
                    return 1;
                }
                else if (!isLhsValid && isRhsValid)
                {
                    return -1;
                }
                return 0;
            });
        }

        // Rows are appended after any already present; nothing is cleared first.
        for (Coupon coupon : couponList)
        {
            addCoupon(coupon);
        }
    }

    public void setErrorList(List<ApiErrorObject> errorList)
    {
        // Kept by reference; rows already built are not redrawn.
        mErrorList = errorList;
    }
}

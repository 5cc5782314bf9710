/*
 * Vertical list of scanned offers with the newest at the top; each row shows a title, the current
 * rebate, a ticked checkbox and a remove cross. Tapping the cross opens a yes/no confirmation, and
 * on yes the row is removed and the listener is told which offer went. The subscription to the
 * latest dialog is kept so it can be disposed when the view leaves the window.
 */
package com.velnemex.sdk.features.scanner.view;

import android.animation.LayoutTransition;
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
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.features.scanner.listener.ISubmissionOfferListListener;
import com.velnemex.sdk.helpers.DialogHelper;

import androidx.appcompat.content.res.AppCompatResources;

import io.reactivex.disposables.Disposable;

public class SubmissionOfferListView extends LinearLayout
{
    public Context mContext;
    public ISubmissionOfferListListener mListener;
    /**
     * Holds only the subscription of the most recently opened delete dialog, which is disposed on
     * detach.
     */
    public Disposable mDisposable;

    public SubmissionOfferListView(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    public SubmissionOfferListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SubmissionOfferListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init()
    {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setLayoutTransition(new LayoutTransition());

        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.shm_spacing_small);
        // Bottom padding is one button height plus two small spacings, leaving room below the last
        // row, e.g. 48 + 2×8 = 64 px for those dimensions.
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.shm_velnemex_button_height) + (2 * paddingTop);
        // paddingTop only sizes the bottom padding; the top padding itself stays 0.
        setPadding(0, 0, 0, paddingBottom);
        // Dividers go between rows and after the last one, not above the first.
        setShowDividers(SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_END);

        Drawable drawable = getResources().getDrawable(R.drawable.shm_list_choice_divider);
        setDividerDrawable(drawable);
    }

    private void showDeleteOfferDialog(View parent, ShmOffer offer)
    {
        mDisposable = DialogHelper.showConfirmationAlert(mContext,
                mContext.getString(R.string.shm_scanned_list_alert_message_label),
                mContext.getString(R.string.shm_scanned_list_alert_yes_button_label),
                mContext.getString(R.string.shm_scanned_list_alert_no_button_label))
                .subscribe(deleteOffer -> {
                    // A "no" answer leaves both the row and the listener untouched; errors are
                    // only printed.
                    if (deleteOffer)
                    {
                        // parent is the row captured by addOffer's click listener, so exactly that
                        // row is removed.
                        removeView(parent);
                        mListener.removeScannedOffer(offer);
                    }
                }, Throwable::printStackTrace);
    }

    public void addOffer(ShmOffer offer, int nbScanned)
    {
        // Inflated without attaching so it can be filled before being inserted at index 0.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_scanned_offer_list_view, this, false);

        //Title
        TextView title = view.findViewById(R.id.item_scanned_offer_title);
        title.setText(offer.getTitle());

        //Rebate summary
        TextView rebateSummary = view.findViewById(R.id.item_scanned_offer_rebate_summary);
        // Rebate depends on how many barcodes were scanned for this offer; a null text hides the
        // line.
        String rebateText = offer.getCurrentRebate(nbScanned);

        if (rebateText != null)
        {
            rebateSummary.setText(rebateText);
            rebateSummary.setVisibility(View.VISIBLE);
        }
        else
        {
            rebateSummary.setVisibility(View.GONE);
        }

        //Checkbox
        ImageView checkbox = view.findViewById(R.id.scanned_offer_checkbox);
        Drawable checkboxDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.shm_ic_checkbox_on);
        checkbox.setImageDrawable(checkboxDrawable);

        //Cross
        ImageView offerurl = view.findViewById(R.id.scanned_offer_list_image_view);
        offerurl.setColorFilter(getResources().getColor(R.color.shm_scanned_list_item_remove_offer_cross_color));
        offerurl.setOnClickListener(v -> showDeleteOfferDialog(view, offer));

        //View
        addView(view, 0);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Stays null until a delete dialog has been opened.
        if(mDisposable != null)
        {
            mDisposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    public void setListener(ISubmissionOfferListListener listener)
    {
        // Must be set before a deletion is confirmed, because the confirm handler calls it
        // directly.
        mListener = listener;
    }
}

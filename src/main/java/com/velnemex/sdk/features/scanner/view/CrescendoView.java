/*
 * Custom layout for scanning several barcodes against one offer, acting as the view half of a
 * CrescendoPresenter that it creates during inflation. Callers start a session with
 * displayCrescendo, whose Single the presenter completes, and pass each scan on through
 * onBarcodeScanned. The presenter calls back through ICrescendoView: initView chooses a step bar
 * when the offer has a maximum and a coloured text counter otherwise, addBarcode updates whichever
 * one is active, and resetView restores the empty state. The hasMaximum flag is the state these
 * calls share.
 */
package com.velnemex.sdk.features.scanner.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.features.commons.views.VelnemexButton;
import com.velnemex.sdk.features.commons.views.StepBar;
import com.velnemex.sdk.features.scanner.model.BarcodeFormat;
import com.velnemex.sdk.features.scanner.presenter.CrescendoPresenter;
import com.velnemex.sdk.features.scanner.presenter.iview.ICrescendoView;

import com.bumptech.glide.Glide;

import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Single;

public class CrescendoView extends ConstraintLayout implements ICrescendoView
{
    /**
     * Passed through displayCrescendo to the presenter; this view never calls it itself.
     */
    public interface AlertListener
    {
        void onAlertDisplayed();
        void onAlertHidden();
    }

    public TextView mCounterView;
    public ImageView mCancelButton;
    public ImageView mOfferImage;
    public TextView mOfferRebate;
    public TextView mOfferTitle;
    public VelnemexButton mSubmitButton;
    public StepBar mStepBar;
    public CrescendoPresenter mPresenter;
    /**
     * Picks between step bar and counter in addBarcode; initView sets it and resetView puts it
     * back to true.
     */
    public boolean hasMaximum = true;

    public CrescendoView(Context context)
    {
        super(context);
        init();
    }

    public CrescendoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CrescendoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        ViewGroup.inflate(getContext(), R.layout.crescendo_view, this);
        // The presenter exists before the child views are looked up; the click lambdas below use
        // it only when tapped.
        mPresenter = new CrescendoPresenter(this);

        mSubmitButton = findViewById(R.id.crescendo_view_submit_button);
        // Starts disabled; only updateSubmitButtonState or resetView changes it afterwards.
        mSubmitButton.setEnabled(false);
        mSubmitButton.setText(getContext().getResources().getString(R.string.shm_submission_scan_crescendo_submit_button));
        mSubmitButton.setOnClickListener(view -> mPresenter.onSubmitButtonClicked());

        mCancelButton = findViewById(R.id.crescendo_view_cancel_icon);
        mCancelButton.setOnClickListener(view -> mPresenter.onCancelButtonClicked());

        mStepBar = findViewById(R.id.crescendo_view_step_bar);
        mCounterView = findViewById(R.id.crescendo_view_counter_text_view);
        mOfferTitle = findViewById(R.id.crescendo_view_item_title);
        mOfferRebate = findViewById(R.id.crescendo_view_item_rebate);
        mOfferImage = findViewById(R.id.crescendo_view_item_image_view);
    }

    /**
     * Builds the plural label for count and colours the first place its digits appear, e.g. for 12
     * the first "12" in the label text is coloured.
     */
    private void updateCounter(int count)
    {
        String countString = Integer.toString(count);
        String labelString = getContext().getResources().getQuantityString(R.plurals.shm_continuity_counter_label, count, count);
        int countColor = ContextCompat.getColor(getContext(), R.color.shm_continuity_counter_count_text_color);

        // one spannable string for the count
        ForegroundColorSpan countColorSpan = new ForegroundColorSpan(countColor);
        int start = labelString.indexOf(countString);
        int end = start + countString.length();

        SpannableStringBuilder countColorBuilder = new SpannableStringBuilder();
        countColorBuilder.append(labelString).setSpan(countColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // display
        mCounterView.setText(countColorBuilder);
    }

    @Override
    public void addBarcode(String barcode, Integer count)
    {
        if(hasMaximum)
        {
            // Count is the running total from the presenter, so the bar moves straight to that
            // step instead of advancing by one.
            mStepBar.setCurrentStep(count, 0);
        }
        else
        {
            updateCounter(count);
        }

        // Puts back the same submit label that init sets.
        mSubmitButton.setText(getContext().getResources().getString(R.string.shm_submission_scan_crescendo_submit_button));
    }

    public Single<List<String>> displayCrescendo(ShmOffer offer, String barcode, AlertListener alertListener, FragmentManager fragmentManager)
    {
        // Nothing runs until subscription; each subscriber starts a fresh initOffer with its own
        // emitter, so the presenter decides when the Single succeeds or fails.
        return Single.create(emitter -> mPresenter.initOffer(offer, barcode, emitter, alertListener, fragmentManager));
    }

    public int getNbScanned()
    {
        return mPresenter.getNbScanned();
    }

    @Override
    public void initView(CrescendoItemData crescendoItemData)
    {
        mOfferTitle.setText(crescendoItemData.getTitle());

        if(crescendoItemData.getSubtitle() != null)
        {
            mOfferRebate.setText(crescendoItemData.getSubtitle());
            mOfferRebate.setVisibility(VISIBLE);
        }
        else
        {
            mOfferRebate.setVisibility(GONE);
        }

        if(crescendoItemData.getImageUrl() != null)
        {
            Glide
                    .with(getContext())
                    .load(crescendoItemData.getImageUrl())
                    .into(mOfferImage);
        }

        // A null maxScan means there is no limit, so the counter replaces the step bar; the flag
        // is kept so later addBarcode calls update the same widget.
        boolean hasMax = crescendoItemData.getMaxScan() != null;
        hasMaximum = hasMax;

        if(hasMax)
        {
            mCounterView.setVisibility(GONE);
            mStepBar.setVisibility(VISIBLE);
            mStepBar.setCurrentStep(crescendoItemData.getNbScanned(), 0);
            mStepBar.configure(crescendoItemData.getMaxScan(), crescendoItemData.getSteps(), false);
        }
        else
        {
            mStepBar.setVisibility(GONE);
            mCounterView.setVisibility(VISIBLE);
            updateCounter(crescendoItemData.getNbScanned());
        }
    }

    public Single<Boolean> onBarcodeScanned(String barcode, BarcodeFormat barcodeFormat)
    {
        return mPresenter.onBarcodeScanned(barcode, barcodeFormat);
    }

    @Override
    public void resetView()
    {
        mSubmitButton.setEnabled(false);
        mStepBar.setCurrentStep(0,0);
        // Clears the bar to zero steps with no labels and empties the counter text, so the next
        // initView starts from nothing; hasMaximum returns to its default.
        mStepBar.configure(0, new SparseArray<>(), false);
        mCounterView.setText("");
        hasMaximum = true;
    }

    @Override
    public void updateSubmitButtonState(Boolean enabled)
    {
        mSubmitButton.setEnabled(enabled);
    }
}

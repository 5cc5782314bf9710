/*
 * Backs the verify-scan offer list. Each row shows an offer's image, title and optional subtitle,
 * and a tap reports the offer's identifier to the OfferClickListener given at construction. The
 * list starts empty. updateList swaps in a new list and clear empties the current one, and both
 * redraw every row. getItemCount and onBindViewHolder always read whichever list is current.
 */
package com.velnemex.sdk.features.scanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velnemex.sdk.R;
import com.velnemex.sdk.features.scanner.listener.OfferClickListener;
import com.velnemex.sdk.features.scanner.model.VerifyScanData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;


/**
 * VerifyScanResultsAdapter is an RecyclerView.Adapter implementation for VerifyScan screen offer list
 */
public class VerifyScanResultsAdapter extends RecyclerView.Adapter<VerifyScanResultsAdapter.ViewHolder> {

    /**
     * Delay in milliseconds between a row tap and the call to OfferClickListener.onOfferClick.
     */
    public static final long BUTTON_CLICK_DURATION_IN_MS = 100L;

    /**
     * class uses to hold view for our RecyclerView, provide a reference to view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mSubtitleTextView;

        /**
         * Looks up the three child views once per holder, so each later bind reuses them instead
         * of searching the view tree.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            this.mImageView = itemView.findViewById(R.id.verify_scan_item_image_view);
            this.mTitleTextView = itemView.findViewById(R.id.verify_scan_item_title_text_view);
            this.mSubtitleTextView = itemView.findViewById(R.id.verify_scan_item_subtitle_text_view);
        }

    }

    /**
     * The list that all rows are bound from. It is replaced by updateList and emptied by clear.
     */
    public List<VerifyScanData.OfferItemData> mOfferItemsData;
    public OfferClickListener mOfferClickListener;

    public VerifyScanResultsAdapter(OfferClickListener offerClickListener) {
        this.mOfferItemsData = new ArrayList<>();
        this.mOfferClickListener = offerClickListener;
    }

    @Override
    public VerifyScanResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_verify_scan, parent, false);

        return new VerifyScanResultsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VerifyScanResultsAdapter.ViewHolder viewHolder, int position) {

        VerifyScanData.OfferItemData offerItemData = mOfferItemsData.get(position);

        // Each bind replaces the recycled view's click listener, so a tap reports the offer now at
        // this position. Completable.delay runs on RxJava's computation scheduler by default, so
        // onOfferClick is called off the main thread, about 100 ms after the tap. Errors are only
        // printed.
        viewHolder.itemView.setOnClickListener(v -> Completable.complete().delay(BUTTON_CLICK_DURATION_IN_MS, TimeUnit.MILLISECONDS).subscribe(() -> mOfferClickListener.onOfferClick(offerItemData.getOfferIdentifier()), Throwable::printStackTrace));

        viewHolder.mTitleTextView.setText(offerItemData.getTitle());

        // A recycled row may still show an earlier offer's subtitle, so both branches set the
        // visibility. GONE also frees the row's space.
        if (offerItemData.getSubtitle() != null) {
            viewHolder.mSubtitleTextView.setText(offerItemData.getSubtitle());
            viewHolder.mSubtitleTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSubtitleTextView.setVisibility(View.GONE);
        }

        // Glide binds the request to mImageView, so binding a recycled holder replaces any load
        // still pending for its old offer. The image is cropped to fill the view.
        RequestBuilder requestBuilder = Glide.with(viewHolder.itemView.getContext())
                .load(offerItemData.getImageUrl())
                .apply(new RequestOptions().centerCrop());
        // 300 ms cross-fade when the image is displayed
        TransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade(300);
        requestBuilder.transition(transitionOptions)
                .into(viewHolder.mImageView);

    }

    @Override
    public int getItemCount() {
        return mOfferItemsData.size();
    }

    public void updateList(List<VerifyScanData.OfferItemData> offerItemDataList) {
        // Keeps the passed list itself rather than a copy, so a later clear() empties that same
        // list object.
        mOfferItemsData = offerItemDataList;

        notifyDataSetChanged();
    }

    public void clear() {

        // Mutates the current list, so any list passed to updateList must support clear(). An
        // unmodifiable list would throw UnsupportedOperationException here.
        mOfferItemsData.clear();
        notifyDataSetChanged();

    }
}

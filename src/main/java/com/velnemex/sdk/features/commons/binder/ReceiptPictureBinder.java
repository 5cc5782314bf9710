/*
 * Binds picture cells: each row shows a stored image in a PhotoView, alongside a ContourView given
 * a red outline paint. Binding loads the item's path through Glide, scaled to the target width and
 * cropped from the top. Disk caching is off and each request is keyed by the item's timestamp.
 */
package com.velnemex.sdk.features.commons.binder;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.github.chrisbanes.photoview.PhotoView;
import com.velnemex.sdk.R;
import com.velnemex.sdk.features.commons.transformation.TopCropTransformation;
import com.velnemex.sdk.features.commons.views.ContourView;
import com.velnemex.sdk.features.proofcapture.presenter.IProofCaptureView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class ReceiptPictureBinder extends
        AbstractCellItemsBinder<ReceiptPictureBinder.ViewHolder, IProofCaptureView.ProofPictureItemData> {

    /* ***************************************************************
     *
     * ViewHolder
     *
     **************************************************************** */

    public class ViewHolder extends RecyclerView.ViewHolder {

        public PhotoView mImageView;
        public ContourView mContourView;

        public ViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.item_picture_image_view);
            mContourView = itemView.findViewById(R.id.item_picture_contours_contour_view);

            // The paint is built once, when the row is created, so every later bind of this holder
            // keeps the same stroke style without rebuilding it.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(2.0f);
            mContourView.setPaint(paint);
        }
    }

    @Override
    public void bindViewHolder(ViewHolder holder, IProofCaptureView.ProofPictureItemData data, int position) {

        // The signature adds the item's timestamp to Glide's cache key, so the same path with a
        // new timestamp is loaded again instead of served from the memory cache.
        // TopCropTransformation is created with no crop height, so it crops to the target height.
        RequestOptions options = ((RequestOptions) new RequestOptions()
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .transform(new TopCropTransformation())
                .signature(new ObjectKey(data.getTimestamp()));

        // The request is tied to the image view's context, so Glide follows that context's
        // lifecycle for it.
        Glide.with(holder.mImageView.getContext())
                .load(data.getPath())
                .apply(options)
                .into(holder.mImageView);
    }

    /* ***************************************************************
     *
     * WORK
     *
     **************************************************************** */

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        return new ViewHolder(itemView);
    }
}

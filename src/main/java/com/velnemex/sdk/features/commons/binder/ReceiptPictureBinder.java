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

import f.f.a.c;
import f.f.a.n.j.i;
import f.f.a.r.d;
import f.f.a.s.b;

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

        d options = ((d) new d()
                .a(Priority.IMMEDIATE)
                .a(i.b))
                .a(new TopCropTransformation())
                .a(new b(data.getTimestamp()));

        c.b(holder.mImageView.getContext())
                .a(data.getPath())
                .a_6(options)
                .a(holder.mImageView);
    }

    /* ***************************************************************
     *
     * WORK
     *
     **************************************************************** */

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        return new ViewHolder(itemView);
    }
}

/*
 * Binds camera cells: each row inflates the item_camera layout and keeps its
 * ContourDetectionCameraView, and binding hands the row's ProofCameraItemData to that view's
 * reset.
 */
package com.velnemex.sdk.features.commons.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.features.proofcapture.presenter.IContourDetectionCameraView;
import com.velnemex.sdk.features.proofcapture.view.ContourDetectionCameraView;

public class ReceiptCameraBinder extends AbstractCellItemsBinder<ReceiptCameraBinder.ViewHolder, IContourDetectionCameraView.ProofCameraItemData> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ContourDetectionCameraView mCameraView;

        public ViewHolder(View itemView) {
            super(itemView);

            // The camera view is looked up once per created row, so later binds reuse it without
            // searching the layout again.
            mCameraView = itemView.findViewById(R.id.item_camera_view);
        }

        public ContourDetectionCameraView getCameraView() {
            return mCameraView;
        }
    }

    @Override
    public void bindViewHolder(ViewHolder holder, IContourDetectionCameraView.ProofCameraItemData data, int position) {
        ContourDetectionCameraView cameraView = holder.getCameraView();
        // Reset runs on every bind because RecyclerView reuses holders, and a reused row would
        // otherwise keep the state of the item it showed before.
        cameraView.reset(data);
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout gets its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera, parent, false);
        return new ViewHolder(itemView);
    }
}

/*
 * Declares the calls a presenter makes on a contour-detecting camera screen. It pushes a capture
 * duration, receipt states, contour paint settings and contours to draw, and attaches or detaches
 * a CameraManager. It can also clear the drawn contours and ask for a debug TextureView. The two
 * nested classes are plain mutable holders passed across that boundary, and neither checks what it
 * is given.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.view.TextureView;

import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.core.model.receipt.ReceiptState;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.features.BasePresenter;

public interface IContourDetectionCameraView extends BasePresenter.IView {

    void setCaptureDuration(int duration);

    void newStateAvailable(ReceiptState receiptState);

    void updateContourPaint(PaintContourData paintData);

    void drawContour(ReceiptContour contour);

    void addCamera(CameraManager cameraManager);

    void removeCamera();

    void cleanContours();

    TextureView getDebugTextureView();

    /**
     * Its only field is a public int colour, and nothing here says whether it is a resource id or
     * a packed colour value, so the caller and the view must agree on one.
     */
    class PaintContourData{
        public int color;
    }

    /**
     * Bundles the auto flag, camera manager and configuration. The fields are public and also
     * reachable through getters and setters, so either route changes the same state.
     */
    class ProofCameraItemData {
        public boolean isAuto;
        public CameraManager cameraManager;
        public ShmProofCaptureConfiguration proofCapture;

        public ProofCameraItemData(boolean isAuto, CameraManager cameraManager, ShmProofCaptureConfiguration proofCapture) {
            this.isAuto = isAuto;
            this.cameraManager = cameraManager;
            this.proofCapture = proofCapture;
        }

        public CameraManager getCameraManager() {
            return cameraManager;
        }

        public ShmProofCaptureConfiguration getProofCapture() {
            return proofCapture;
        }

        public boolean isAuto() {
            return isAuto;
        }

        public void setAuto(boolean auto) {
            isAuto = auto;
        }

        public void setCameraManager(CameraManager cameraManager) {
            this.cameraManager = cameraManager;
        }

        public void setProofCapture(ShmProofCaptureConfiguration proofCapture) {
            this.proofCapture = proofCapture;
        }
    }
}

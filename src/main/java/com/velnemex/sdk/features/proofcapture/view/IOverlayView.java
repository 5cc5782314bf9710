/*
 * Receives the picture list when the overlay switches to capture or preview state.
 */
package com.velnemex.sdk.features.proofcapture.view;

import com.velnemex.sdk.core.model.upload.Picture;

import java.util.List;

public interface IOverlayView {
    void setCaptureState(List<Picture> pictures);

    void setPreviewState(List<Picture> pictures);
}

/*
 * Inflates a fixed layout into itself and fulfils IOverlayView, but both state callbacks ignore
 * the picture list, so the overlay looks the same in preview and capture.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.upload.Picture;

import java.util.List;

public class SimpleOverlayView extends RelativeLayout implements IOverlayView {

    public SimpleOverlayView(Context context) {
        super(context);
        init();
    }

    public SimpleOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleOverlayView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_simple_overlay, this);
    }

    /**
     * Left empty, so neither state changes the view.
     */
    @Override
    public void setPreviewState(List<Picture> pictures) {

    }

    @Override
    public void setCaptureState(List<Picture> pictures) {

    }
}

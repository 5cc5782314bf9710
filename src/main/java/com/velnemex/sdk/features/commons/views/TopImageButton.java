/*
 * Builds a vertical, centred compound view with an image above a text label, both taken from the
 * TopImageButton XML attributes. Each constructor reads the attributes first and only then calls
 * init, because init creates the two child views from the stored source id and text; the other
 * order would build them from 0 and null. setColor tints the icon and colours the label together,
 * and init applies the secondary button text colour through it once both children exist.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.velnemex.sdk.R;

public class TopImageButton extends LinearLayout {

    //region - Fields

    public AppCompatImageView mImageView;
    public TextView mTextView;

    public int mTopImageButtonSrc;
    public String mTopImageButtonText;

    //endregion

    //region - Constructor

    public TopImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init(context);
    }

    public TopImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        init(context);
    }

    //endregion

    //region - Initialization

    public void initAttributes(Context context, AttributeSet attrs) {
        // Reads the image resource id (0 when the attribute is absent) and the label text (null
        // when absent); the TypedArray is recycled in finally so it is released even if a lookup
        // throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopImageButton);
        try {
            mTopImageButtonSrc = typedArray.getResourceId(R.styleable.TopImageButton_compatSrc, 0);
            mTopImageButtonText = typedArray.getString(R.styleable.TopImageButton_text);
        } finally {
            typedArray.recycle();
        }
    }

    private void init(Context context) {

        LinearLayout.LayoutParams layoutParamsRoot = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParamsRoot);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        // The image is a square of this dimension; getDimensionPixelSize rounds to whole pixels
        // while the spacing uses getDimensionPixelOffset, which truncates. The spacing becomes the
        // image's bottom margin, separating it from the label.
        int topImageButtonImageSize = this.getResources().getDimensionPixelSize(R.dimen.shm_top_image_button_image_size);
        int topImageButtonImageTextSpace = this.getResources().getDimensionPixelOffset(R.dimen.shm_top_image_button_image_text_space);
        LinearLayout.LayoutParams layoutParamsImage = new LayoutParams(topImageButtonImageSize, topImageButtonImageSize);
        layoutParamsImage.setMargins(0, 0, 0, topImageButtonImageTextSpace);

        mImageView = new AppCompatImageView(context);
        mImageView.setImageResource(mTopImageButtonSrc);
        this.addView(mImageView, layoutParamsImage);

        float topImageButtonTextSize = context.getResources().getDimension(R.dimen.shm_top_image_button_text_size);
        LinearLayout.LayoutParams layoutParamsLabel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextView = new AppCompatTextView(context);
        // The dimension is already in pixels, so the unit is PX to avoid scaling it a second time.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topImageButtonTextSize);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(mTopImageButtonText);

        // Must run after both children are created, since setColor dereferences mImageView and
        // mTextView.
        setColor(ContextCompat.getColor(context, R.color.shm_secondary_button_text_color));
        this.addView(mTextView, layoutParamsLabel);
    }

    public void setColor(int color) {
        mImageView.setColorFilter(color);
        mTextView.setTextColor(color);
    }

    //endregion
}

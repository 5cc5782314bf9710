/*
 * A button built as a LinearLayout in its default horizontal orientation: it sets its own
 * background, padding, minimum height and centring, then inflates a layout resource into itself
 * and configures the icon and text children found there. initAttributes stores each setting in a
 * public field, falling back to resource defaults, and init applies them through the same public
 * setters callers use later, so a setter called after construction overrides the attribute value.
 * Text and icon colours are kept as colour resource ids and resolved only when applied. The
 * setters need init to have run, since they use the child views it looks up.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnemex.sdk.R;

public class VelnemexButton extends LinearLayout {

    public int mSpacingBetweenIconAndText;
    public int mIconRes;
    public int mTextColor;
    public int mIconColor;
    public int mTextRes;
    public int mIconSize;
    public int mBackgroundRes;
    public int mTextSize;
    public boolean mAllCaps;
    public boolean mTextHasShadow;
    public boolean mIconTintEnabled;

    //region - Views (Inflated or Added programmatically)

    public TextView mTextView;

    public ImageView mIconImageView;

    //endregion

    //region - Constructor

    public VelnemexButton(Context context) {
        super(context);
        initAttributes(context, null);
        init(context);
    }

    public VelnemexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init(context);
    }

    public VelnemexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        init(context);
    }

    //endregion

    //region - Initialization

    private void initAttributes(Context context, AttributeSet attrs) {
        // No default style attribute or style resource is passed, so values come from the XML
        // attributes and the theme, otherwise from each getter's second argument. Example: without
        // shm_sb_icon, mIconRes stays 0 and setIcon later hides the icon.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VelnemexButton, 0, 0);
        try {
            final Resources resources = getResources();

            mTextRes = typedArray.getResourceId(R.styleable.VelnemexButton_shm_sb_text, 0);
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.VelnemexButton_shm_sb_text_size, resources.getDimensionPixelSize(R.dimen.shm_velnemex_button_simple_text_size));
            // Stores the colour resource id, not the colour; init resolves it with getColor.
            mTextColor = typedArray.getResourceId(R.styleable.VelnemexButton_shm_sb_text_color, R.color.shm_primary_button_text_color);
            mAllCaps = typedArray.getBoolean(R.styleable.VelnemexButton_shm_sb_textAllCaps, resources.getBoolean(R.bool.shm_velnemex_button_textAllCaps));
            mTextHasShadow = typedArray.getBoolean(R.styleable.VelnemexButton_shm_sb_shadow_text, false);

            mIconRes = typedArray.getResourceId(R.styleable.VelnemexButton_shm_sb_icon, 0);
            mIconColor = typedArray.getResourceId(R.styleable.VelnemexButton_shm_sb_icon_color, R.color.shm_primary_button_text_color);
            mIconSize = typedArray.getDimensionPixelSize(R.styleable.VelnemexButton_shm_sb_icon_height, resources.getDimensionPixelSize(R.dimen.shm_velnemex_button_icon_height));
            mIconTintEnabled = typedArray.getBoolean(R.styleable.VelnemexButton_shm_sb_icon_tint, true);

            mBackgroundRes = typedArray.getResourceId(R.styleable.VelnemexButton_shm_sb_background, R.drawable.shm_primary_button_selector);

            mSpacingBetweenIconAndText = typedArray.getDimensionPixelSize(R.styleable.VelnemexButton_shm_sb_spacing, getResources().getDimensionPixelSize(R.dimen.shm_velnemex_button_spacing_between_icon_and_text));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Uses the same dimension for the blur radius and both offsets, in black. Passing false does
     * nothing, so it never removes a shadow set earlier.
     */
    private void setTextShadow(boolean textHasShadow) {
        if (textHasShadow) {
            int shadowSize = getResources().getDimensionPixelSize(R.dimen.shm_text_shadow);
            mTextView.setShadowLayer(shadowSize, shadowSize, shadowSize, getResources().getColor(android.R.color.black));
        }
    }

    public void init(final Context context) {
        setBackgroundResource(mBackgroundRes);

        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.shm_velnemex_button_horizontal_padding);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.shm_velnemex_button_height));
        setGravity(Gravity.CENTER);

        // Attaches the layout's children directly to this view so findViewById below can find
        // them; every icon and text setter must come after this line because each reads the
        // looked-up views.
        inflate(context, R.layout.shm_view_velnemex_button, this);

        mIconImageView = findViewById(R.id.velnemex_button_icon);

        setIconSize(mIconSize);
        setIcon(mIconRes);
        setIconColor(mIconColor);

        mTextView = findViewById(R.id.velnemex_button_text_view);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setTextColor(getResources().getColor(mTextColor));
        mTextView.setAllCaps(mAllCaps);

        setSpaceBetweenIconAndText(mSpacingBetweenIconAndText);


        // A text resource id of 0 leaves whatever text the inflated layout already holds.
        setText(mTextRes);
        setTextShadow(mTextHasShadow);
    }

    //endregion

    //region - Customizable methods

    public void setIcon(Drawable drawable) {
        // Unlike setIcon(int), this neither updates mIconRes nor changes visibility, so an icon
        // hidden for resource 0 stays hidden.
        mIconImageView.setImageDrawable(drawable);
    }

    /**
     * Resource 0 means no icon: the view becomes GONE, so it takes no space and its right margin,
     * which holds the icon-to-text spacing, no longer applies.
     */
    public void setIcon(int resId) {
        mIconRes = resId;
        if (mIconRes == 0) {
            mIconImageView.setVisibility(View.GONE);
        } else {
            mIconImageView.setVisibility(View.VISIBLE);
            mIconImageView.setImageResource(mIconRes);
        }
    }

    public void setIconColor(int resId) {
        // Tinting is skipped when disabled through shm_sb_icon_tint or when resId is not positive,
        // leaving any earlier filter in place. SRC_ATOP paints the colour only over the icon's
        // opaque pixels, keeping its shape.
        if (mIconTintEnabled && resId > 0) {
            mIconImageView.setColorFilter(ContextCompat.getColor(getContext(), resId), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setIconSize(int iconSize) {
        // Only the height changes; the width comes from the inflated layout. The cast relies on
        // the icon being a direct child of this LinearLayout.
        LinearLayout.LayoutParams iconLayoutParams = (LayoutParams) mIconImageView.getLayoutParams();
        mIconSize = iconSize;
        iconLayoutParams.height = mIconSize;
        mIconImageView.setLayoutParams(iconLayoutParams);
        mIconImageView.requestLayout();
        mIconImageView.invalidate();
    }

    public void setSpaceBetweenIconAndText(int spaceBetweenIconAndText) {
        LinearLayout.LayoutParams iconLayoutParams = (LayoutParams) mIconImageView.getLayoutParams();
        mSpacingBetweenIconAndText = spaceBetweenIconAndText;
        // The gap is stored as the icon's right margin, so it separates the icon from whatever
        // follows it in the layout.
        iconLayoutParams.rightMargin = mSpacingBetweenIconAndText;
        mIconImageView.setLayoutParams(iconLayoutParams);
        mIconImageView.requestLayout();
        mIconImageView.invalidate();
    }

    public void setText(int resId) {
        if (resId != 0) mTextView.setText(resId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextAllCaps(boolean allCaps) {
        mTextView.setAllCaps(allCaps);
    }

    public void setTextColor(int color) {
        // Takes a colour resource id, not a colour value; it is resolved through the context's
        // resources.
        mTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    //endregion
}

package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * A simple button with only an image, xor with text (title).
 * When both an icon and title are set, only the icon is displayed.
 *
 * This class extends LUCustomActionButton, see it for details how to use it.
 *
 * No additional attributes exist for this button.
 */
public class LUActionButton extends LUCustomActionButton
{
    /**
     * Both fields are assigned in initialize(), which the superclass constructor calls before this
     * class's field initializers run, so giving them an initializer such as "= null" would
     * overwrite the created views.
     */
    private ImageView mIcon;
    private TextView mTitle;

    /**
     * Create new action button
     */
    public LUActionButton(Context context) {
        super(context);
    }

    /**
     * Create new action button with given id, icon and title
     */
    public LUActionButton(Context context, int id, Drawable icon, String title) {
        super(context, id, icon, title);
    }

    /**
     * Create new action button with given id, icon and title
     */
    public LUActionButton(Context context, int id, int icon, String title) {
        super(context, id, icon, title);
    }

    /**
     * Runs from the superclass constructor, so only the context and arguments are usable here. The
     * attribute indices 0, 1 and 2 used below follow the order of the attributes requested.
     */
    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        Resources r = context.getResources();
        TypedArray att =
                LUViewUtils.getStyledAttributes(context,
                        R.attr.titleBarButtonPreferredHeight,
                        R.attr.titleBarButtonPreferredWidth,
                        R.attr.titleBarButtonPreferredTextSize);

        // Index 0 is titleBarButtonPreferredHeight. Both the icon and the title views use this
        // height.
        int buttonHeight = LUViewUtils.getDimensionPixelSize(att, r, 0, R.dimen.title_bar_default_button_height);

        // The button height is fixed, while its width wraps whichever child is currently visible.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        setLayoutParams(params);

        int buttonWidth = LUViewUtils.getDimensionPixelSize(att, r, 1, R.dimen.title_bar_default_button_width);

        // Create icon
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        mIcon = createImageView(context);
        mIcon.setLayoutParams(params);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIcon.setClickable(false);
        // The padding insets the drawable inside the buttonWidth by buttonHeight box. FIT_CENTER
        // keeps its aspect ratio within what remains.
        int outPadding = r.getDimensionPixelSize(R.dimen.title_bar_default_button_padding);
        mIcon.setPadding(outPadding, outPadding, outPadding, outPadding);
        // Both children start GONE. One becomes visible only after setIcon or setTitle calls
        // updateIconVisibility().
        mIcon.setVisibility(View.GONE);
        addView(mIcon);

        // Create text view
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        mTitle = createTextView(context);
        mTitle.setLayoutParams(params);
        // Keeps a short title at least as wide as an icon-only button.
        mTitle.setMinWidth(buttonWidth);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setMaxLines(1);
        LUViewUtils.setTextAlignment(mTitle, View.TEXT_ALIGNMENT_CENTER);
        int textSize = LUViewUtils.getDimensionPixelSize(att, r, 2, R.dimen.title_bar_default_button_text_size);
        att.recycle();
        // The size has already been resolved to pixels, so it is applied in px and not scaled a
        // second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitle.setTypeface(null, Typeface.BOLD);
        mTitle.setPadding(
                r.getDimensionPixelSize(R.dimen.title_bar_default_button_title_padding_left),
                r.getDimensionPixelSize(R.dimen.title_bar_default_button_title_padding_top),
                r.getDimensionPixelSize(R.dimen.title_bar_default_button_title_padding_right),
                r.getDimensionPixelSize(R.dimen.title_bar_default_button_title_padding_bottom));
        mTitle.setVisibility(View.GONE);
        addView(mTitle);
    }

    @Override
    public Drawable getIcon() {
        return mIcon.getDrawable();
    }

    @Override
    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        updateIconVisibility();
    }

    @Override
    public CharSequence getIconContentDescription() {
        return mIcon.getContentDescription();
    }

    @Override
    public void setIconContentDescription(CharSequence contentDescription) {
        // Changing the description does not affect which child is visible.
        mIcon.setContentDescription(contentDescription);
    }

    @Override
    public CharSequence getTitle() {
        return mTitle.getText();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        updateIconVisibility();
    }

    /**
     * Factory hook that initialize() calls during construction, so an override must not rely on
     * fields of its own subclass.
     */
    protected ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    protected TextView createTextView(Context context) {
        return new TextView(context);
    }

    /**
     * The title is shown only when there is no drawable and the text is non-empty. With neither
     * set, the empty icon view is the one shown.
     */
    private void updateIconVisibility() {
        if ((mIcon.getDrawable() == null) && (mTitle.length() > 0)) {
            // We have no icon, only title
            mIcon.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            // We have an icon or no title: show the icon, hide the title
            mIcon.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
        }
    }
}

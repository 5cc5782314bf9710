/*
 * Shows a page indicator built from image icons in a LinearLayout, where the focused icon is fully
 * opaque and the others are at half alpha. mIconFocusPosition holds the focused index, and
 * moveFocus dims the old icon and brightens the new one. addCameraIcon appends a camera icon and
 * focuses it. addPictureIconAt inserts a dimmed dot without touching focus. removePictureIconAt
 * removes a child and recomputes the focus index. Every child must be an AppCompatImageView
 * because moveFocus casts them.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.velnemex.sdk.R;

import androidx.core.content.ContextCompat;

public class IndicatorPageView extends LinearLayout {

    /**
     * Index of the focused child. addPictureIconAt leaves it unchanged, even when an insert shifts
     * the icon it pointed to.
     */
    public int			mIconFocusPosition;

    public IndicatorPageView(Context context) {
        super(context);
    }

    public IndicatorPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reverses an index. Example: with 5 children, id 0 maps to 4 and id 4 maps to 0.
     */
    private int translateIdFromRecylerToPage(int id) {
        return (getChildCount() - id - 1);
    }

    public int getIconFocusPosition() {
        return (mIconFocusPosition);
    }

    public void moveFocus(int position) {
        // A position at or beyond the child count is ignored, and the focus then stays as it was.
        if (position < getChildCount()) {
            AppCompatImageView iconOld  = (AppCompatImageView)getChildAt(mIconFocusPosition);
            // After a removal the old index may no longer exist. getChildAt then returns null and
            // the dim step is skipped.
            if (iconOld != null) {
                iconOld.setAlpha(0.5f);
            }
            mIconFocusPosition          = position;
            AppCompatImageView iconNew  = (AppCompatImageView)getChildAt(position);
            iconNew.setAlpha(1.0f);
        }
    }

    /**
     * Stores the index only and changes no alpha, so the highlighted icon may not match it until
     * the next moveFocus.
     */
    public void setIconFocusPosition(int position) {
        mIconFocusPosition = position;
    }

    public void addCameraIcon() {
        AppCompatImageView  cameraIconView  = new AppCompatImageView(getContext());
        cameraIconView.setImageResource(R.drawable.page_indicator_icon_camera);
        cameraIconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.shm_indicator_page_view_icon));
        cameraIconView.setAlpha(0.5f);
        int             cameraIconSize      = (int)(getResources().getDimension(R.dimen.shm_indicator_page_view_camera_size));
        LinearLayout.LayoutParams       layoutParams = new LinearLayout.LayoutParams(cameraIconSize, cameraIconSize);
        cameraIconView.setLayoutParams(layoutParams);
        // Example: with 3 icons, the camera icon goes to index 3 and becomes the focused one.
        int currentPosition = getChildCount();
        addView(cameraIconView, currentPosition);
        moveFocus(currentPosition);
    }

    public void addPictureIconAt(int position) {
        AppCompatImageView pictureIcon      = new AppCompatImageView(getContext());
        pictureIcon.setImageResource(R.drawable.ic_lens_black_24dp);
        pictureIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.shm_indicator_page_view_icon));
        pictureIcon.setAlpha(0.5f);
        int             pictureIconSize     = (int)(getResources().getDimension(R.dimen.shm_indicator_page_view_indicator_picture_size));
        LinearLayout.LayoutParams       layoutParams        = new LinearLayout.LayoutParams(pictureIconSize, pictureIconSize);
        pictureIcon.setLayoutParams(layoutParams);
        int pageIconPadding                                 = (int)getResources().getDimension(R.dimen.shm_indicator_page_view_icon_padding);
        // Bottom-only padding sets the dot's vertical position against the larger camera icon in
        // the same row.
        pictureIcon.setPadding(0, 0, 0, pageIconPadding);

        addView(pictureIcon, position);
    }

    public void removePictureIconAt(int position) {
        if (position >= 0 && position < getChildCount()) {
            int newFocusPosition;

            // The new index is computed from the child count before removal. It is passed to
            // moveFocus after removal, which ignores it if it is out of range.
            if (mIconFocusPosition == position) {
                newFocusPosition        = Math.min(getChildCount(), mIconFocusPosition);
            } else if (position < mIconFocusPosition) {
                // Example: with focus at 3, removing index 1 gives 2, which is the same icon after
                // the shift.
                newFocusPosition       = Math.max(0, mIconFocusPosition - 1);
            } else {
                newFocusPosition       = mIconFocusPosition;
            }
            // Removal comes before moveFocus so that the new index refers to the children that
            // remain. moveFocus then dims whichever icon now sits at the old focus index.
            removeViewAt(position);
            moveFocus(newFocusPosition);
        }
    }
}

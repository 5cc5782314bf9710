package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Abstract base class for all action buttons. Derive from this class to create new buttons.
 *
 * An action button is a small button that can be added to a view -- especially useful to
 * place on any part of a title bar.
 *
 * This abstract base offers only functionality to setup public fields of a button,
 * such as the id, the title, and the icon.
 */
public abstract class LUCustomActionButton extends LinearLayout
{
    /**
     * Create new action button
     */
    public LUCustomActionButton(Context context) {
        super(context);
        // Subclasses build their child views in initialize(). It runs here, before any subclass
        // constructor body or field initializer.
        initialize(context, null, 0);
    }

    /**
     * Create new action button
     */
    public LUCustomActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    /**
     * Create new action button
     */
    public LUCustomActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Create new action button with given id, icon and title
     */
    public LUCustomActionButton(
            Context context, int id, Drawable icon, CharSequence title) {
        super(context);
        initialize(context, null, 0);
        // initialize() must come first, because setIcon and setTitle operate on the children it
        // creates.
        setId(id);
        setIcon(icon);
        setTitle(title);
    }

    /**
     * Create new action button with given id, icon and title
     */
    public LUCustomActionButton(
            Context context, int id, int icon, CharSequence title) {
        super(context);
        initialize(context, null, 0);
        setId(id);
        // The icon argument is a drawable resource id. Resources.getDrawable throws
        // NotFoundException for an unknown id.
        setIcon(context.getResources().getDrawable(icon));
        setTitle(title);
    }

    /**
     * When the view is built from code, attrs is null and defStyle is 0.
     */
    protected abstract void initialize(Context context, AttributeSet attrs, int defStyle);


    public abstract Drawable getIcon();


    public abstract void setIcon(Drawable iconDrawable);


    public abstract CharSequence getIconContentDescription();

    public abstract void setIconContentDescription(CharSequence iconContentDescription);


    public abstract CharSequence getTitle();

    public abstract void setTitle(CharSequence title);
}

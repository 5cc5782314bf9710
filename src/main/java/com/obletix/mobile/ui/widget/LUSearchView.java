package com.obletix.mobile.ui.widget;

import android.content.Context;
import androidx.appcompat.widget.SearchView;
import android.util.AttributeSet;

/**
 * Provides a search field for text-based data to be entered in naturally by the user.
 * The implementation of this class is currently empty.
 *
 * LUSearchView depends upon AndroidX appcompat.
 *
 */
public class LUSearchView extends SearchView {
    /**
     * Creates a search view from XML.
     *
     * @param context The application's context.
     * @param attrs The XML attributes of the view.
     */
    public LUSearchView(Context context, AttributeSet attrs) {
        // Used for XML inflation. It adds nothing to the appcompat SearchView.
        super(context, attrs);
    }

    /**
     * Creates a search view.
     *
     * @param context The application's context.
     */
    public LUSearchView(Context context) {
        // Used when the view is created from code. It behaves the same as the XML constructor.
        super(context);
    }
}

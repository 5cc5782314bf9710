package com.obletix.mobile.ui.templates.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the progress views: holds a description, and lets subclasses build their content in
 * initialize(), which every constructor calls.
 */
public abstract class LUProgressViewTemplate extends FrameLayout {

    private String mDescription;

    public LUProgressViewTemplate(Context context) {
        super(context);
        initialize(context);
    }

    public LUProgressViewTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initialize(context);
    }

    public LUProgressViewTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}

/*
 * Abstract RelativeLayout base for error panels that cover the view beneath them. Each constructor
 * calls initialize() to set a light gray background. Subclasses implement the message and action
 * getters and setters. A single listener stored here receives primary-button presses. getInstance
 * builds a concrete subclass from a configuration key.
 */
package com.obletix.mobile.ui.templates.error;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obletix.mobile.manager.util.LMClassUtils;

public abstract class LUErrorViewTemplate extends RelativeLayout {

    /**
     * The only receiver of primary-button presses; it may be null, and setting a new one replaces
     * the old one.
     */
    private LUErrorViewListener mListener;

    public interface LUErrorViewListener {
        void onErrorViewPrimaryButtonPressed(LUErrorViewTemplate errorView);
    }

    public LUErrorViewTemplate(Context context) {
        super(context);
        initialize();
    }

    public LUErrorViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LUErrorViewTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Builds the class found for configKey with the Context as its constructor argument, then
     * casts it; a class that does not extend this type throws ClassCastException here.
     */
    public static LUErrorViewTemplate getInstance(final String configKey, Context context) {
        return (LUErrorViewTemplate) LMClassUtils.getClassInstanceFromConfigKey(configKey,
                new LMClassUtils.ConstructorParameter(Context.class, context));
    }

    /**
     * Called from every super constructor, so an override here runs before the subclass's own
     * field initializers and constructor body.
     */
    protected void initialize() {
        // Make sure the color is opaque, so it entirely covers the view that is under it.
        setBackgroundColor(Color.LTGRAY);
    }

    public abstract String getMessage();
    public abstract boolean isActionEnabled();
    public abstract String getActionText();

    public abstract void setMessage(String message);
    public abstract void setEnableAction(boolean enableAction);
    public abstract void setActionText(String actionText);

    public LUErrorViewListener getListener() {
        return mListener;
    }

    public void setListener(LUErrorViewListener listener) {
        mListener = listener;
    }


}

/*
 * Label-only error view for empty results. The message maps to the label, and every action method
 * is a no-op: the action always reads as disabled with null text. No click handling is attached,
 * so the base listener is never called from this view.
 */
package com.obletix.mobile.ui.templates.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.R;

public class LUNoResultsErrorViewTemplate extends LUErrorViewTemplate {
    protected TextView mLabel;


    public LUNoResultsErrorViewTemplate(Context context) {
        super(context);
        initializeView(context);
    }

    public LUNoResultsErrorViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public LUNoResultsErrorViewTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    protected void initializeView(Context context) {
        LayoutInflater layoutInflater = getLayoutInflater(context);
        // With attachToRoot true, the layout's children are added to this view and then searched
        // from it.
        View root = layoutInflater.inflate(R.layout.lu_no_results_error_view_template, this, true);

        mLabel = (TextView)root.findViewById(R.id.label);
        // A missing label is only reported, and mLabel stays null for the message methods.
        if (mLabel == null) {
            LFLog.assertFail("LUFramework", "Label not found in layout");
        }
    }

    @Override
    public String getMessage() {
        CharSequence text = mLabel.getText();
        return (text != null) ? text.toString() : null;
    }

    @Override
    public void setMessage(String message) {
        mLabel.setText(message);
    }

    @Override
    public boolean isActionEnabled() {
        // Fixed at false, whatever was passed to setEnableAction.
        return false;
    }

    /**
     * Ignored, so a caller that enables the retry action here still gets no button.
     */
    @Override
    public void setEnableAction(boolean enableAction) {
    }

    @Override
    public String getActionText() {
        return null;
    }

    @Override
    public void setActionText(String actionText) {
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

}

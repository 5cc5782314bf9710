/*
 * Error view with a label and a button, inflated from a layout into this view. The message maps to
 * the label text, and the action maps to the button's text and visibility. Button clicks pass
 * through an inner listener to whatever listener is set on the base class at click time, with this
 * view as the argument.
 */
package com.obletix.mobile.ui.templates.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.R;

public class LUNoDataErrorViewTemplate extends LUErrorViewTemplate {
    protected TextView mLabel;
    protected Button mButton;


    public LUNoDataErrorViewTemplate(Context context) {
        super(context);
        // Runs after the base constructor, so the background set by initialize() is already in
        // place.
        initializeView(context);
    }

    public LUNoDataErrorViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public LUNoDataErrorViewTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    protected void initializeView(Context context) {
        LayoutInflater layoutInflater = getLayoutInflater(context);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View root = layoutInflater.inflate(R.layout.lu_no_data_error_view_template, this, true);

        mLabel = (TextView)root.findViewById(R.id.label);
        // If the label is missing, the button is never looked up and mButton stays null.
        if (mLabel == null) {
            LFLog.assertFail("LUFramework", "Label not found in layout");
        } else {
            mButton = (Button)root.findViewById(R.id.button);
            if (mButton == null) {
                LFLog.assertFail("LUFramework", "Button not found in layout");
            } else {
                mButton.setOnClickListener(createActionButtonOnClickListener());
            }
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
        // Enabled means VISIBLE; a button made INVISIBLE elsewhere also reads as disabled.
        return mButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setEnableAction(boolean enableAction) {
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        mButton.setVisibility(enableAction ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getActionText() {
        CharSequence text = mButton.getText();
        return (text != null) ? text.toString() : null;
    }

    @Override
    public void setActionText(String actionText) {
        mButton.setText(actionText);
    }

    /**
     * Protected so a subclass can supply another inflater; it is used during construction.
     */
    protected LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected ActionButtonOnClickListener createActionButtonOnClickListener() {
        return new ActionButtonOnClickListener();
    }

    private class ActionButtonOnClickListener implements OnClickListener {

        ActionButtonOnClickListener() {
            super();
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so a listener set or cleared after creation
            // takes effect for the next click.
            LUErrorViewTemplate.LUErrorViewListener listener = getListener();
            if (listener != null) {
                listener.onErrorViewPrimaryButtonPressed(LUNoDataErrorViewTemplate.this);
            }
        }
    }

}

package app.ui.binding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the footer views. spacerStart and spacerEnd are Space widgets, which take up room but draw
 * nothing. The constructor does no null checks.
 */
public final class FooterButtonBinding implements ViewBinding {
    public final View root;
    public final Space spacerStart;
    public final MaterialButton actionButton;
    public final View divider;
    public final TextView titleText;
    public final Space spacerEnd;

    public FooterButtonBinding(View root, Space spacerStart, MaterialButton actionButton, View divider, TextView titleText, Space spacerEnd) {
        this.root = root;
        this.spacerStart = spacerStart;
        this.actionButton = actionButton;
        this.divider = divider;
        this.titleText = titleText;
        this.spacerEnd = spacerEnd;
    }

    @Override
    public View getRoot() {
        return root;
    }
}

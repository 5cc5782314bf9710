package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Holds a card's views between topDivider and bottomDivider. Both dividers are plain Views, and
 * titleText and subtitleText are both TextViews, so swapped constructor arguments still compile.
 * spacer is a Space and draws nothing.
 */
public final class CardContentBinding implements ViewBinding {
    public final View root;
    public final View topDivider;
    public final TextView titleText;
    public final ImageView leadingIcon;
    public final Space spacer;
    public final ImageView trailingIcon;
    public final TextView subtitleText;
    public final View bottomDivider;

    public CardContentBinding(View root, View topDivider, TextView titleText, ImageView leadingIcon, Space spacer, ImageView trailingIcon, TextView subtitleText, View bottomDivider) {
        this.root = root;
        this.topDivider = topDivider;
        this.titleText = titleText;
        this.leadingIcon = leadingIcon;
        this.spacer = spacer;
        this.trailingIcon = trailingIcon;
        this.subtitleText = subtitleText;
        this.bottomDivider = bottomDivider;
    }

    @Override
    public View getRoot() {
        return root;
    }
}

/*
 * Gives typed access to the dividers, title, icons, spacer and subtitle of one card layout.
 * Callers either pass an already-inflated root to bind, or call inflate, which adds the layout's
 * views to a parent and then binds that parent. Both paths end in the constructor, which only
 * keeps the references, and getRoot returns whichever view was passed as root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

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

    /** Binds the views of ui_view_user_journey, inflated into root. */
    public static CardContentBinding bind(android.view.View root) {
        // Each lookup searches root and its whole subtree, and a missing ID gives null here rather
        // than failing at once.
        View topDivider = root.findViewById(com.obletix.ciapp.R.id.topDivider);
        TextView titleText = root.findViewById(com.obletix.ciapp.R.id.titleText);
        ImageView leadingIcon = root.findViewById(com.obletix.ciapp.R.id.leadingIcon);
        Space spacer = root.findViewById(com.obletix.ciapp.R.id.spacer);
        ImageView trailingIcon = root.findViewById(com.obletix.ciapp.R.id.trailingIcon);
        TextView subtitleText = root.findViewById(com.obletix.ciapp.R.id.subtitleText);
        View bottomDivider = root.findViewById(com.obletix.ciapp.R.id.bottomDivider);
        // All seven lookups run before this check, so any missing view, such as spacer, gives the
        // same message naming the layout rather than the absent ID.
        if (topDivider == null || titleText == null || leadingIcon == null || spacer == null || trailingIcon == null || subtitleText == null || bottomDivider == null) {
            throw new NullPointerException("Missing required view in ui_view_user_journey");
        }
        return new CardContentBinding(root, topDivider, titleText, leadingIcon, spacer, trailingIcon, subtitleText, bottomDivider);
    }

    public static CardContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // The two-argument inflate attaches the new views to parent, so parent must not be null:
        // bind calls findViewById on it.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_user_journey, parent);
        // The parent, not a single inflated child, becomes the root, so getRoot returns the
        // caller's container.
        return bind(parent);
    }
}

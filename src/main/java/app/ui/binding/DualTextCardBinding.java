/*
 * Binds a layout that holds two TextView fields. bind does this from an existing view. inflate
 * first inflates ui_view_ordered_list_item into a parent and then calls bind on that parent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DualTextCardBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    public DualTextCardBinding(@NonNull View root,
                               @NonNull TextView titleText,
                               @NonNull TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_ordered_list_item, inflated into root. */
    public static DualTextCardBinding bind(android.view.View root) {
        TextView titleText = root.findViewById(com.obletix.ciapp.R.id.titleText);
        TextView subtitleText = root.findViewById(com.obletix.ciapp.R.id.subtitleText);
        // Both lookups run before this check, so one missing id fails the whole bind. The
        // exception names the layout but not which view was absent.
        if (titleText == null || subtitleText == null) {
            throw new NullPointerException("Missing required view in ui_view_ordered_list_item");
        }
        return new DualTextCardBinding(root, titleText, subtitleText);
    }

    public static DualTextCardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // With a non-null parent, this two-argument inflate attaches the new views to parent.
        // bind(parent) then searches parent's whole subtree, so getRoot returns parent itself
        // rather than the layout's own top view.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_ordered_list_item, parent);
        return bind(parent);
    }
}

/*
 * Binds ui_view_offer_details_header, which holds two TextView and an icon. bind finds them by id
 * in a given view. inflate first inflates the layout into a parent and then binds that parent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TextImageRowBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subtitleText;

    public TextImageRowBinding(@NonNull View root,
                               @NonNull TextView titleText,
                               @NonNull ImageView icon,
                               @NonNull TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.icon = icon;
        this.subtitleText = subtitleText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_offer_details_header, inflated into root. */
    public static TextImageRowBinding bind(android.view.View root) {
        TextView titleText = root.findViewById(com.obletix.ciapp.R.id.titleText);
        ImageView icon = root.findViewById(com.obletix.ciapp.R.id.icon);
        TextView subtitleText = root.findViewById(com.obletix.ciapp.R.id.subtitleText);
        // All three lookups happen first. Any null among them throws an exception that names the
        // layout rather than the missing id.
        if (titleText == null || icon == null || subtitleText == null) {
            throw new NullPointerException("Missing required view in ui_view_offer_details_header");
        }
        return new TextImageRowBinding(root, titleText, icon, subtitleText);
    }

    public static TextImageRowBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // Attaching to parent means bind receives parent, so root is the caller's ViewGroup. With
        // a null parent, inflation returns an unattached view and bind(null) throws
        // NullPointerException on its first lookup.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_offer_details_header, parent);
        return bind(parent);
    }
}

/*
 * Binds an icon and a label from a list-item layout into typed fields. inflate adds the layout to
 * a parent and hands that parent to bind, which looks up both views, checks them together and
 * builds the instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class IconLabelBinding2 implements ViewBinding {
    public final View root;
    public final ImageView iconImage;
    public final TextView labelText;

    public IconLabelBinding2(View root, ImageView iconImage, TextView labelText) {
        this.root = root;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_list_item, inflated into root. */
    public static IconLabelBinding2 bind(android.view.View root) {
        ImageView iconImage = root.findViewById(com.obletix.ciapp.R.id.iconImage);
        TextView labelText = root.findViewById(com.obletix.ciapp.R.id.labelText);
        // Both IDs are checked in one condition, so if either is missing the message names the
        // layout, not the ID.
        if (iconImage == null || labelText == null) {
            throw new NullPointerException("Missing required view in ui_view_list_item");
        }
        return new IconLabelBinding2(root, iconImage, labelText);
    }

    public static IconLabelBinding2 inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // parent must be non-null, since bind calls findViewById on it, and getRoot later returns
        // this parent.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_list_item, parent);
        return bind(parent);
    }
}

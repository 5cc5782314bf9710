package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Holds an icon and its label under a plain View root. The constructor stores its arguments
 * without checks.
 */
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
}

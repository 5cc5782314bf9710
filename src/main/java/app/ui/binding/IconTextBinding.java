/*
 * Pairs a ConstraintLayout root with one ImageView and one TextView, stored by the constructor
 * without checks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class IconTextBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView iconImage;
    public final TextView textLabel;

    public IconTextBinding(ConstraintLayout root, ImageView iconImage, TextView textLabel) {
        this.root = root;
        this.iconImage = iconImage;
        this.textLabel = textLabel;
    }

    /**
     * Returns root widened to View as the interface requires; callers needing ConstraintLayout
     * methods read the root field directly.
     */
    @Override
    public View getRoot() {
        return root;
    }
}

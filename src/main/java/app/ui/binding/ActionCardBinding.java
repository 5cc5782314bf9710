/*
 * Holds direct references to a ConstraintLayout root and the action button, icon and label inside
 * it, so callers reach these views without lookups; instances come only from the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class ActionCardBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialButton actionButton;
    public final ImageView iconImage;
    public final TextView labelText;

    /**
     * Stores each reference as given, with no null checks, so a null argument only shows up when a
     * caller later uses that field.
     */
    public ActionCardBinding(ConstraintLayout root, MaterialButton actionButton, ImageView iconImage, TextView labelText) {
        this.root = root;
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    @Override
    public View getRoot() {
        return root;
    }
}

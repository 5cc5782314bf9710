/*
 * Holds direct references to a root view and six child views: two MaterialButton, an icon, a Space
 * and two dividers. The constructor only stores what it is given and does no lookup or null check.
 * @NonNull is not enforced at runtime, so those annotations are the only guard against null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ButtonPairBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final View divider;

    @NonNull
    public final MaterialButton leftButton;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final MaterialButton rightButton;

    @NonNull
    public final Space spacer;

    @NonNull
    public final View divider2;

    /**
     * leftButton and rightButton share a type, as do divider and divider2, so passing either pair
     * in swapped order still compiles but wires the wrong view to each field.
     */
    public ButtonPairBinding(@NonNull View root,
                             @NonNull View divider,
                             @NonNull MaterialButton leftButton,
                             @NonNull ImageView icon,
                             @NonNull MaterialButton rightButton,
                             @NonNull Space spacer,
                             @NonNull View divider2) {
        this.root = root;
        this.divider = divider;
        this.leftButton = leftButton;
        this.icon = icon;
        this.rightButton = rightButton;
        this.spacer = spacer;
        this.divider2 = divider2;
    }

    /**
     * Returns the view passed in as root, which the ViewBinding contract treats as the outermost
     * view of the binding.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

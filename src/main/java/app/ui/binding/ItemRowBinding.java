/*
 * Holds a row's root view with its title, thumbnail and subtitle views, each set once in the
 * constructor and never reassigned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemRowBinding implements ViewBinding {
    public final View root;
    public final TextView titleText;
    public final ImageView thumbnail;
    public final TextView subtitleText;

    /**
     * Title and subtitle share the TextView type, so passing them in swapped order compiles and
     * silently swaps them.
     */
    public ItemRowBinding(View root, TextView titleText, ImageView thumbnail, TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.thumbnail = thumbnail;
        this.subtitleText = subtitleText;
    }

    @Override
    public View getRoot() {
        return root;
    }
}

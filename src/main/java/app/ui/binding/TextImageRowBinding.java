package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Row with title, icon and subtitle; root is typed only as View, so no layout class is assumed.
 */
public final class TextImageRowBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subtitleText;

    /**
     * titleText and subtitleText are both TextView; passing them swapped still compiles.
     */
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

}

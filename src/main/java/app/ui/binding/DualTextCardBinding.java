package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Title and subtitle text under a root typed only as View.
 */
public final class DualTextCardBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Both text parameters are TextView, so swapped arguments compile unnoticed.
     */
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

}

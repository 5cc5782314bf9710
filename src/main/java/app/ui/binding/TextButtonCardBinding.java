package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Card with title, subtitle, icon, action button and a divider; the divider is a bare View, not a
 * widget subclass.
 */
public final class TextButtonCardBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subtitleText;

    /**
     * titleText and subtitleText share TextView, and divider takes any View, so misordered
     * arguments can still compile. No checks are made.
     */
    public TextButtonCardBinding(@NonNull View root,
                                 @NonNull TextView titleText,
                                 @NonNull MaterialButton actionButton,
                                 @NonNull View divider,
                                 @NonNull ImageView icon,
                                 @NonNull TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.divider = divider;
        this.icon = icon;
        this.subtitleText = subtitleText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

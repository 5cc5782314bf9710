/*
 * Binds ui_view_payout_history_item, which holds title and subtitle TextView, a MaterialButton, a
 * divider and an icon. inflate adds the layout to a parent and passes that parent to bind. bind
 * looks up all five ids, checks them together and only then builds the binding, so every field it
 * produces is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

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

    /** Binds the views of ui_view_payout_history_item, inflated into root. */
    public static TextButtonCardBinding bind(android.view.View root) {
        TextView titleText = root.findViewById(com.obletix.ciapp.R.id.titleText);
        // findViewById is generic, so this assignment casts. A view under this id that is not a
        // MaterialButton throws ClassCastException here rather than reaching the null check.
        MaterialButton actionButton = root.findViewById(com.obletix.ciapp.R.id.actionButton);
        View divider = root.findViewById(com.obletix.ciapp.R.id.divider);
        ImageView icon = root.findViewById(com.obletix.ciapp.R.id.icon);
        TextView subtitleText = root.findViewById(com.obletix.ciapp.R.id.subtitleText);
        // When any lookup returns null, the exception names the layout, not the view, so the
        // message alone does not show which of the five ids is missing.
        if (titleText == null || actionButton == null || divider == null || icon == null || subtitleText == null) {
            throw new NullPointerException("Missing required view in ui_view_payout_history_item");
        }
        return new TextButtonCardBinding(root, titleText, actionButton, divider, icon, subtitleText);
    }

    public static TextButtonCardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // The views are attached to parent, and parent is then bound as root. getRoot therefore
        // returns the caller's ViewGroup, and the lookups cover everything already inside it.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_payout_history_item, parent);
        return bind(parent);
    }
}

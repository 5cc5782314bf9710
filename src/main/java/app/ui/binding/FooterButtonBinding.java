/*
 * Exposes the two spacers, action button, divider and title of a footer row as typed fields. Its
 * bind method looks each view up under a given root and fails if any is absent; there is no
 * inflate, so the layout must already be inflated into root before bind is called.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.obletix.ciapp.R;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class FooterButtonBinding implements ViewBinding {
    public final View root;
    public final Space spacerStart;
    public final MaterialButton actionButton;
    public final View divider;
    public final TextView titleText;
    public final Space spacerEnd;

    public FooterButtonBinding(View root, Space spacerStart, MaterialButton actionButton, View divider, TextView titleText, Space spacerEnd) {
        this.root = root;
        this.spacerStart = spacerStart;
        this.actionButton = actionButton;
        this.divider = divider;
        this.titleText = titleText;
        this.spacerEnd = spacerEnd;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_list_button, inflated into root. */
    public static FooterButtonBinding bind(View root) {
        // The cast comes from the assignment, so a view with this ID but another type fails with
        // ClassCastException before the null check is reached.
        Space spacerStart = root.findViewById(R.id.spacerStart);
        MaterialButton actionButton = root.findViewById(R.id.actionButton);
        View divider = root.findViewById(R.id.divider);
        TextView titleText = root.findViewById(R.id.titleText);
        Space spacerEnd = root.findViewById(R.id.spacerEnd);
        // Any single null, for example titleText, aborts the whole bind with one message naming
        // the layout, not the missing ID.
        if (spacerStart == null || actionButton == null || divider == null || titleText == null || spacerEnd == null) {
            throw new NullPointerException("Missing required view in ui_view_list_button");
        }
        // root is kept as the binding's root exactly as passed, so getRoot returns the caller's
        // view.
        return new FooterButtonBinding(root, spacerStart, actionButton, divider, titleText, spacerEnd);
    }
}

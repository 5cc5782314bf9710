/*
 * Gives typed access to two dividers and two spacers of a list-separator layout. bind takes a root
 * that already contains those views, resolves each ID beneath it, and constructs the binding only
 * once all four are found; there is no inflate method.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Space;

import com.obletix.ciapp.R;
import androidx.viewbinding.ViewBinding;

public final class SpacedDividerBinding implements ViewBinding {
    public final View root;
    public final View topDivider;
    public final Space topSpacer;
    public final View bottomDivider;
    public final Space bottomSpacer;

    public SpacedDividerBinding(View root, View topDivider, Space topSpacer, View bottomDivider, Space bottomSpacer) {
        this.root = root;
        this.topDivider = topDivider;
        this.topSpacer = topSpacer;
        this.bottomDivider = bottomDivider;
        this.bottomSpacer = bottomSpacer;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_list_separator, inflated into root. */
    public static SpacedDividerBinding bind(View root) {
        // root may be the layout's top view or any ancestor, since findViewById matches root
        // itself and searches its whole subtree.
        View topDivider = root.findViewById(R.id.topDivider);
        Space topSpacer = root.findViewById(R.id.topSpacer);
        View bottomDivider = root.findViewById(R.id.bottomDivider);
        Space bottomSpacer = root.findViewById(R.id.bottomSpacer);
        // A single missing view, such as bottomSpacer, fails the whole call, and the message names
        // the layout, not the ID.
        if (topDivider == null || topSpacer == null || bottomDivider == null || bottomSpacer == null) {
            throw new NullPointerException("Missing required view in ui_view_list_separator");
        }
        return new SpacedDividerBinding(root, topDivider, topSpacer, bottomDivider, bottomSpacer);
    }
}

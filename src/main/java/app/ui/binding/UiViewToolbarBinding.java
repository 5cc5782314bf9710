/*
 * Wraps a toolbar view tree, keeping its root and three required child views so callers use them
 * without lookups of their own. Either inflate adds the layout to a parent and passes that parent
 * to bind, or bind runs on a tree that already holds the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_toolbar, found by id.
 */
public final class UiViewToolbarBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView complementaryTitle;

    /**
     * Private, so each instance comes from bind after all three views were found non-null.
     */
    private UiViewToolbarBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView complementaryTitle) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.complementaryTitle = complementaryTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_toolbar into parent, which becomes the root. */
    @NonNull
    public static UiViewToolbarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate with a non-null parent attaches the new views to it, so the
        // views bind looks for sit under the parent.
        inflater.inflate(R.layout.ui_view_toolbar, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewToolbarBinding bind(@NonNull View rootView) {
        // findViewById checks rootView itself and then its whole subtree; the checks run in field
        // order, so the exception names only the first missing id.
        ImageView icon = rootView.findViewById(R.id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: icon");
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView complementaryTitle = rootView.findViewById(R.id.complementaryTitle);
        if (complementaryTitle == null) {
            throw new NullPointerException("Missing required view with ID: complementaryTitle");
        }
        return new UiViewToolbarBinding(rootView, icon, title, complementaryTitle);
    }
}

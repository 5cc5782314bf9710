/*
 * Keeps the title TextView of the ui_view_list_footer layout together with the root view it was
 * found under. inflate adds the layout's views to a parent and then hands that parent to bind.
 * bind searches that root by id and either returns a binding or throws a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_list_footer, found by id.
 */
public final class UiViewListFooterBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    private UiViewListFooterBinding(@NonNull View rootView, @NonNull TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_list_footer into parent, which becomes the root. */
    @NonNull
    public static UiViewListFooterBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.ui_view_list_footer, parent);
        // The parent, not a view returned by the inflater, is what bind searches and what getRoot
        // later returns.
        return bind(parent);
    }

    @NonNull
    public static UiViewListFooterBinding bind(@NonNull View rootView) {
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        return new UiViewListFooterBinding(rootView, title);
    }
}

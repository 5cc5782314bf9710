/*
 * Keeps the title and complementaryTextView text views of ui_view_basic_cell. Unlike the item
 * bindings, inflate adds the layout's views straight into the given parent and binds that parent.
 * The root is therefore the caller's own ViewGroup, not a new view.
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
 * Views of ui_view_basic_cell, found by id.
 */
public final class UiViewBasicCellBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView complementaryTextView;

    private UiViewBasicCellBinding(@NonNull View rootView, @NonNull TextView title, @NonNull TextView complementaryTextView) {
        this.rootView = rootView;
        this.title = title;
        this.complementaryTextView = complementaryTextView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_basic_cell into parent, which becomes the root. */
    @NonNull
    public static UiViewBasicCellBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches to parent because parent is non-null. Its return value
        // is not needed, since the binding is built from parent itself.
        inflater.inflate(R.layout.ui_view_basic_cell, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewBasicCellBinding bind(@NonNull View rootView) {
        // findViewById searches all of parent's children. If parent already held a view with id
        // title before this inflate, that earlier view is found instead of the new one.
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView complementaryTextView = rootView.findViewById(R.id.complementaryTextView);
        if (complementaryTextView == null) {
            throw new NullPointerException("Missing required view with ID: complementaryTextView");
        }
        return new UiViewBasicCellBinding(rootView, title, complementaryTextView);
    }
}

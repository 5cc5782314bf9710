/*
 * Keeps the title, description and buttonsLayout of ui_view_info_box. inflate adds the layout's
 * views into the given parent and binds that parent, so getRoot returns the caller's ViewGroup
 * rather than a new view. bind checks the three ids in order, title, description, buttonsLayout,
 * and throws NullPointerException for the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_info_box, found by id.
 */
public final class UiViewInfoBoxBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView description;

    /**
     * A LinearLayout and so a ViewGroup; children can be added to it after binding.
     */
    @NonNull
    public final LinearLayout buttonsLayout;

    private UiViewInfoBoxBinding(@NonNull View rootView, @NonNull TextView title, @NonNull TextView description, @NonNull LinearLayout buttonsLayout) {
        this.rootView = rootView;
        this.title = title;
        this.description = description;
        this.buttonsLayout = buttonsLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_info_box into parent, which becomes the root. */
    @NonNull
    public static UiViewInfoBoxBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // parent must not be null: the views attach to it and bind searches it, so a null parent
        // would throw in bind.
        inflater.inflate(R.layout.ui_view_info_box, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewInfoBoxBinding bind(@NonNull View rootView) {
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView description = rootView.findViewById(R.id.description);
        if (description == null) {
            throw new NullPointerException("Missing required view with ID: description");
        }
        LinearLayout buttonsLayout = rootView.findViewById(R.id.buttonsLayout);
        if (buttonsLayout == null) {
            throw new NullPointerException("Missing required view with ID: buttonsLayout");
        }
        return new UiViewInfoBoxBinding(rootView, title, description, buttonsLayout);
    }
}

/*
 * Keeps the expansionButton and expansionImage of ui_view_expansion_button. inflate adds the
 * layout's views into the given parent and binds that parent, so getRoot returns the caller's
 * ViewGroup. bind throws NullPointerException for the first missing id, button before image.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_expansion_button, found by id.
 */
public final class UiViewExpansionButtonBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final MaterialButton expansionButton;

    @NonNull
    public final ImageView expansionImage;

    /**
     * Private; bind is the only caller, after both null checks.
     */
    private UiViewExpansionButtonBinding(@NonNull View rootView, @NonNull MaterialButton expansionButton, @NonNull ImageView expansionImage) {
        this.rootView = rootView;
        this.expansionButton = expansionButton;
        this.expansionImage = expansionImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_expansion_button into parent, which becomes the root. */
    @NonNull
    public static UiViewExpansionButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches because parent is non-null. No addView step is needed
        // here, unlike the item bindings that take attachToParent.
        inflater.inflate(R.layout.ui_view_expansion_button, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewExpansionButtonBinding bind(@NonNull View rootView) {
        // The view found under expansionButton must be a MaterialButton instance, or this
        // assignment throws ClassCastException.
        MaterialButton expansionButton = rootView.findViewById(R.id.expansionButton);
        if (expansionButton == null) {
            throw new NullPointerException("Missing required view with ID: expansionButton");
        }
        ImageView expansionImage = rootView.findViewById(R.id.expansionImage);
        if (expansionImage == null) {
            throw new NullPointerException("Missing required view with ID: expansionImage");
        }
        return new UiViewExpansionButtonBinding(rootView, expansionButton, expansionImage);
    }
}

/*
 * Keeps the bottomBorder view of ui_view_custom_segmented_control. inflate adds the layout's views
 * into the given parent and binds that parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_custom_segmented_control, found by id.
 */
public final class UiViewCustomSegmentedControlBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    /**
     * Typed plain View, so any view class with id bottomBorder is accepted without a cast failure.
     */
    @NonNull
    public final View bottomBorder;

    private UiViewCustomSegmentedControlBinding(@NonNull View rootView, @NonNull View bottomBorder) {
        this.rootView = rootView;
        this.bottomBorder = bottomBorder;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_custom_segmented_control into parent, which becomes the root. */
    @NonNull
    public static UiViewCustomSegmentedControlBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Attaches to parent since it is non-null. The binding's root is then parent, which may
        // hold other children added before or after this call.
        inflater.inflate(R.layout.ui_view_custom_segmented_control, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewCustomSegmentedControlBinding bind(@NonNull View rootView) {
        View bottomBorder = rootView.findViewById(R.id.bottomBorder);
        if (bottomBorder == null) {
            throw new NullPointerException("Missing required view with ID: bottomBorder");
        }
        return new UiViewCustomSegmentedControlBinding(rootView, bottomBorder);
    }
}

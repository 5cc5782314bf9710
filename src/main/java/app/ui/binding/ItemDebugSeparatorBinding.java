/*
 * Wraps the root of the item_debug_separator layout, which has no child views bound by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of the debug row item_debug_separator, found by id.
 */
public final class ItemDebugSeparatorBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    private ItemDebugSeparatorBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugSeparatorBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true, since addView is then called on it.
        View root = inflater.inflate(R.layout.item_debug_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No lookups happen, so bind never throws and accepts any view as the root, including one
     * inflated from another layout.
     */
    @NonNull
    public static ItemDebugSeparatorBinding bind(@NonNull View rootView) {
        return new ItemDebugSeparatorBinding(rootView);
    }
}

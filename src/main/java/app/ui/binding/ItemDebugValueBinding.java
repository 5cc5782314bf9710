/*
 * Keeps the two text views of the item_debug_value layout, title and value. inflate creates the
 * layout, optionally adds it to parent, and passes the root to bind. bind finds both by id and
 * throws NullPointerException for the first missing one, title before value.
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
 * Views of the debug row item_debug_value, found by id.
 */
public final class ItemDebugValueBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView value;

    /**
     * Private; reached only through bind, after both views were checked.
     */
    private ItemDebugValueBinding(@NonNull View rootView, @NonNull TextView title, @NonNull TextView value) {
        this.rootView = rootView;
        this.title = title;
        this.value = value;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugValueBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true. With false it may be null and only
        // affects the root's layout params.
        View root = inflater.inflate(R.layout.item_debug_value, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugValueBinding bind(@NonNull View rootView) {
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView value = rootView.findViewById(R.id.value);
        if (value == null) {
            throw new NullPointerException("Missing required view with ID: value");
        }
        return new ItemDebugValueBinding(rootView, title, value);
    }
}

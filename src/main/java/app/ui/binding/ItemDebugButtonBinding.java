/*
 * Keeps the icon and title views of the item_debug_button layout. inflate creates the layout, adds
 * it to parent when asked, and passes the root to bind. bind finds both children by id and throws
 * NullPointerException naming the first one missing.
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
 * Views of the debug row item_debug_button, found by id.
 */
public final class ItemDebugButtonBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    /**
     * Private; bind is the only caller and passes views already checked for null.
     */
    private ItemDebugButtonBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugButtonBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. When attachToParent is true it must be
        // non-null, since addView is then called on it.
        View root = inflater.inflate(R.layout.item_debug_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugButtonBinding bind(@NonNull View rootView) {
        ImageView icon = rootView.findViewById(R.id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: icon");
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        return new ItemDebugButtonBinding(rootView, icon, title);
    }
}

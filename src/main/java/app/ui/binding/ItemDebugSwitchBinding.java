/*
 * Keeps the title and toggle Switch of the item_debug_switch layout. inflate creates the layout,
 * adds it to parent when asked, and hands the root to bind. bind finds both children by id and
 * builds the binding only if both exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of the debug row item_debug_switch, found by id.
 */
public final class ItemDebugSwitchBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final Switch toggle;

    private ItemDebugSwitchBinding(@NonNull View rootView, @NonNull TextView title, @NonNull Switch toggle) {
        this.rootView = rootView;
        this.title = title;
        this.toggle = toggle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugSwitchBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater only takes layout params from parent; a null
        // parent is allowed only when attachToParent is false.
        View root = inflater.inflate(R.layout.item_debug_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugSwitchBinding bind(@NonNull View rootView) {
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        // The view with id toggle must be a Switch. findViewById's result is cast to the
        // variable's type, so another class there throws ClassCastException.
        Switch toggle = rootView.findViewById(R.id.toggle);
        if (toggle == null) {
            throw new NullPointerException("Missing required view with ID: toggle");
        }
        return new ItemDebugSwitchBinding(rootView, title, toggle);
    }
}

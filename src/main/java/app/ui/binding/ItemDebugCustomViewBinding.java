/*
 * Keeps the title and contentView of the item_debug_custom_view layout; contentView is a
 * FrameLayout, so views can be added into it after binding. inflate creates the layout, adds it to
 * parent when asked, and hands the root to bind, which finds both children by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of the debug row item_debug_custom_view, found by id.
 */
public final class ItemDebugCustomViewBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final FrameLayout contentView;

    private ItemDebugCustomViewBinding(@NonNull View rootView, @NonNull TextView title, @NonNull FrameLayout contentView) {
        this.rootView = rootView;
        this.title = title;
        this.contentView = contentView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugCustomViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater does not add the view. The next line adds it once
        // when attachToParent is set, and parent must then be non-null.
        View root = inflater.inflate(R.layout.item_debug_custom_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugCustomViewBinding bind(@NonNull View rootView) {
        // title is looked up before contentView, so with both ids missing the exception names
        // title.
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        FrameLayout contentView = rootView.findViewById(R.id.contentView);
        if (contentView == null) {
            throw new NullPointerException("Missing required view with ID: contentView");
        }
        return new ItemDebugCustomViewBinding(rootView, title, contentView);
    }
}

/*
 * Collects the icon, title, complementaryLabel and subtitle views of ui_view_list_header so
 * callers reach them as final fields instead of calling findViewById. Instances come only from
 * bind, used either directly on an already inflated view or through inflate. inflate first adds
 * the layout's views to a parent and then binds that parent. bind checks the four ids in field
 * order and stops at the first one it cannot find.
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
 * Views of ui_view_list_header, found by id.
 */
public final class UiViewListHeaderBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView complementaryLabel;

    @NonNull
    public final TextView subtitle;

    private UiViewListHeaderBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView complementaryLabel, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.complementaryLabel = complementaryLabel;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_list_header into parent, which becomes the root. */
    @NonNull
    public static UiViewListHeaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches the inflated views to parent, so findViewById on
        // parent can reach them right after this call.
        inflater.inflate(R.layout.ui_view_list_header, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewListHeaderBinding bind(@NonNull View rootView) {
        // If a view with this id exists but is not an ImageView, the assignment fails with a
        // ClassCastException instead of the NullPointerException below.
        ImageView icon = rootView.findViewById(R.id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: icon");
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView complementaryLabel = rootView.findViewById(R.id.complementaryLabel);
        if (complementaryLabel == null) {
            throw new NullPointerException("Missing required view with ID: complementaryLabel");
        }
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: subtitle");
        }
        return new UiViewListHeaderBinding(rootView, icon, title, complementaryLabel, subtitle);
    }
}

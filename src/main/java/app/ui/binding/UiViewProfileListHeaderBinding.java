/*
 * Looks up the title text, title image and subtitle text of ui_view_profile_list_header under a
 * root view and keeps them together with that root. inflate attaches the layout to a parent and
 * binds the parent. bind can also be used alone on a view that already holds the three ids, and it
 * throws a NullPointerException for the first id that is missing.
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
 * Views of ui_view_profile_list_header, found by id.
 */
public final class UiViewProfileListHeaderBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final ImageView titleImage;

    @NonNull
    public final TextView subtitleTextView;

    /**
     * Reached only from bind once all three views have been found, so the fields never hold null.
     */
    private UiViewProfileListHeaderBinding(@NonNull View rootView, @NonNull TextView titleTextView, @NonNull ImageView titleImage, @NonNull TextView subtitleTextView) {
        this.rootView = rootView;
        this.titleTextView = titleTextView;
        this.titleImage = titleImage;
        this.subtitleTextView = subtitleTextView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_profile_list_header into parent, which becomes the root. */
    @NonNull
    public static UiViewProfileListHeaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.ui_view_profile_list_header, parent);
        // The binding's root is parent itself, so getRoot returns the caller's ViewGroup.
        return bind(parent);
    }

    @NonNull
    public static UiViewProfileListHeaderBinding bind(@NonNull View rootView) {
        TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        if (titleTextView == null) {
            throw new NullPointerException("Missing required view with ID: titleTextView");
        }
        // titleImage is looked up between the two text views, so a layout lacking both
        // titleTextView and titleImage reports titleTextView.
        ImageView titleImage = rootView.findViewById(R.id.titleImage);
        if (titleImage == null) {
            throw new NullPointerException("Missing required view with ID: titleImage");
        }
        TextView subtitleTextView = rootView.findViewById(R.id.subtitleTextView);
        if (subtitleTextView == null) {
            throw new NullPointerException("Missing required view with ID: subtitleTextView");
        }
        return new UiViewProfileListHeaderBinding(rootView, titleTextView, titleImage, subtitleTextView);
    }
}

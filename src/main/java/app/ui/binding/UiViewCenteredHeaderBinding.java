/*
 * Keeps the image, title, subtitle icon, subtitle and two guidelines of ui_view_centered_header.
 * inflate puts the layout's views into the given parent and binds that parent, so getRoot returns
 * the caller's ViewGroup. bind looks the six views up in order and throws NullPointerException
 * naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_centered_header, found by id.
 */
public final class UiViewCenteredHeaderBinding implements ViewBinding {

    /**
     * Holds whatever view bind was given. After inflate, this is the parent passed in, not a view
     * created from the layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView subtitleIcon;

    @NonNull
    public final TextView subtitle;

    /**
     * Guideline is a View, so findViewById finds it like the others. Both guidelines are required,
     * and a layout without them fails in bind.
     */
    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final Guideline bottomGuideline;

    private UiViewCenteredHeaderBinding(@NonNull View rootView, @NonNull ImageView image, @NonNull TextView title, @NonNull ImageView subtitleIcon, @NonNull TextView subtitle, @NonNull Guideline topGuideline, @NonNull Guideline bottomGuideline) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
        this.subtitleIcon = subtitleIcon;
        this.subtitle = subtitle;
        this.topGuideline = topGuideline;
        this.bottomGuideline = bottomGuideline;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_centered_header into parent, which becomes the root. */
    @NonNull
    public static UiViewCenteredHeaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Attaches because parent is non-null. Calling inflate twice on the same parent adds a
        // second copy, and bind then finds the first copy's views, since they come earlier among
        // the children.
        inflater.inflate(R.layout.ui_view_centered_header, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewCenteredHeaderBinding bind(@NonNull View rootView) {
        // Each findViewById result is cast on assignment. A view of another class under one of
        // these ids throws ClassCastException rather than the NullPointerException below.
        ImageView image = rootView.findViewById(R.id.image);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: image");
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        ImageView subtitleIcon = rootView.findViewById(R.id.subtitleIcon);
        if (subtitleIcon == null) {
            throw new NullPointerException("Missing required view with ID: subtitleIcon");
        }
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: subtitle");
        }
        Guideline topGuideline = rootView.findViewById(R.id.topGuideline);
        if (topGuideline == null) {
            throw new NullPointerException("Missing required view with ID: topGuideline");
        }
        Guideline bottomGuideline = rootView.findViewById(R.id.bottomGuideline);
        if (bottomGuideline == null) {
            throw new NullPointerException("Missing required view with ID: bottomGuideline");
        }
        return new UiViewCenteredHeaderBinding(rootView, image, title, subtitleIcon, subtitle, topGuideline, bottomGuideline);
    }
}

/*
 * Keeps the title, titleImage, subtitle, squiggleImage and dotsImage views of
 * ui_view_link_retailer_header. inflate adds the layout's views into the given parent and binds
 * that parent, so getRoot returns the caller's ViewGroup. bind looks up the five views in field
 * order and builds the binding only when all are found.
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
 * Views of ui_view_link_retailer_header, found by id.
 */
public final class UiViewLinkRetailerHeaderBinding implements ViewBinding {

    /**
     * Set to the view passed to bind; through inflate, that is the parent the layout was added to.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView titleImage;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final ImageView squiggleImage;

    @NonNull
    public final ImageView dotsImage;

    /**
     * Private; bind calls it only after each of the five views has passed its null check.
     */
    private UiViewLinkRetailerHeaderBinding(@NonNull View rootView, @NonNull TextView title, @NonNull ImageView titleImage, @NonNull TextView subtitle, @NonNull ImageView squiggleImage, @NonNull ImageView dotsImage) {
        this.rootView = rootView;
        this.title = title;
        this.titleImage = titleImage;
        this.subtitle = subtitle;
        this.squiggleImage = squiggleImage;
        this.dotsImage = dotsImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_link_retailer_header into parent, which becomes the root. */
    @NonNull
    public static UiViewLinkRetailerHeaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Attaches because parent is non-null. Inflating again into the same parent would add a
        // second copy, and bind would then find the earlier copy's views first.
        inflater.inflate(R.layout.ui_view_link_retailer_header, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewLinkRetailerHeaderBinding bind(@NonNull View rootView) {
        // Lookups go through the whole parent subtree. A view elsewhere in parent with id title or
        // subtitle would be returned instead if it comes earlier in traversal.
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        ImageView titleImage = rootView.findViewById(R.id.titleImage);
        if (titleImage == null) {
            throw new NullPointerException("Missing required view with ID: titleImage");
        }
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: subtitle");
        }
        ImageView squiggleImage = rootView.findViewById(R.id.squiggleImage);
        if (squiggleImage == null) {
            throw new NullPointerException("Missing required view with ID: squiggleImage");
        }
        ImageView dotsImage = rootView.findViewById(R.id.dotsImage);
        if (dotsImage == null) {
            throw new NullPointerException("Missing required view with ID: dotsImage");
        }
        return new UiViewLinkRetailerHeaderBinding(rootView, title, titleImage, subtitle, squiggleImage, dotsImage);
    }
}

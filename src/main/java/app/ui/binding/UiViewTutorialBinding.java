/*
 * Wraps a tutorial page's view tree: a title, a list container, two buttons and a dots image, all
 * required and found by id. Either inflate attaches the layout to a parent and binds that parent,
 * or bind runs on an existing tree; each path ends in bind, which builds the instance only once
 * every view is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.molecules.ListItemContainerView;

/**
 * Views of ui_view_tutorial, found by id.
 */
public final class UiViewTutorialBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final ListItemContainerView listItemContainer;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final ImageView dotsImage;

    /**
     * Private; bind is the only caller, and it passes only views already checked non-null.
     */
    private UiViewTutorialBinding(@NonNull View rootView, @NonNull TextView titleTextView, @NonNull ListItemContainerView listItemContainer, @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton, @NonNull ImageView dotsImage) {
        this.rootView = rootView;
        this.titleTextView = titleTextView;
        this.listItemContainer = listItemContainer;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.dotsImage = dotsImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_tutorial into parent, which becomes the root. */
    @NonNull
    public static UiViewTutorialBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The inflated views are attached to parent rather than returned, so the lookups must
        // search parent; calling bind on the inflate result would give the same view.
        inflater.inflate(R.layout.ui_view_tutorial, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewTutorialBinding bind(@NonNull View rootView) {
        TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        if (titleTextView == null) {
            throw new NullPointerException("Missing required view with ID: titleTextView");
        }
        // findViewById is generic, so the result is cast to the declared type on assignment; a
        // view with this id but another class fails with ClassCastException, not with the null
        // check below.
        ListItemContainerView listItemContainer = rootView.findViewById(R.id.listItemContainer);
        if (listItemContainer == null) {
            throw new NullPointerException("Missing required view with ID: listItemContainer");
        }
        // Both buttons have the same class, so only their distinct ids tell them apart; swapping
        // the ids in the layout would swap the fields silently.
        MaterialButton primaryButton = rootView.findViewById(R.id.primaryButton);
        if (primaryButton == null) {
            throw new NullPointerException("Missing required view with ID: primaryButton");
        }
        MaterialButton secondaryButton = rootView.findViewById(R.id.secondaryButton);
        if (secondaryButton == null) {
            throw new NullPointerException("Missing required view with ID: secondaryButton");
        }
        ImageView dotsImage = rootView.findViewById(R.id.dotsImage);
        if (dotsImage == null) {
            throw new NullPointerException("Missing required view with ID: dotsImage");
        }
        // Reached only when all five lookups returned views; a single missing id stops the binding
        // with the exception for that id.
        return new UiViewTutorialBinding(rootView, titleTextView, listItemContainer, primaryButton, secondaryButton, dotsImage);
    }
}

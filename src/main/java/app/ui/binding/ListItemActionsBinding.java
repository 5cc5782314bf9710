/*
 * Collects a spacer, two images, a list-item container, two MaterialButtons and a caption under
 * one root. It has no lookup or inflate of its own; the constructor receives every view and keeps
 * it in a final field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.molecules.ListItemContainerView;
import com.google.android.material.button.MaterialButton;

public final class ListItemActionsBinding implements ViewBinding {
    public final View root;
    public final Space spacer;
    public final ImageView leadingImage;
    public final ImageView trailingImage;
    /**
     * Typed as ListItemContainerView, so callers can use that class's methods without a cast.
     */
    public final ListItemContainerView listItemContainer;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final TextView captionText;

    /**
     * Two ImageView and two MaterialButton parameters sit side by side, so swapped arguments
     * compile and bind the wrong views.
     */
    public ListItemActionsBinding(View root, Space spacer, ImageView leadingImage, ImageView trailingImage, ListItemContainerView listItemContainer, MaterialButton primaryButton, MaterialButton secondaryButton, TextView captionText) {
        this.root = root;
        this.spacer = spacer;
        this.leadingImage = leadingImage;
        this.trailingImage = trailingImage;
        this.listItemContainer = listItemContainer;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.captionText = captionText;
    }

    @Override
    public View getRoot() {
        return root;
    }
}

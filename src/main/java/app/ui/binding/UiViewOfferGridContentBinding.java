/*
 * Binds the nine views of ui_view_offer_grid_content, three ImageViews and six TextViews, to final
 * public fields so callers can set images and text without repeated lookups. Callers either
 * inflate the layout into a parent, which then becomes the root, or call bind on a view that
 * already contains the layout. bind is all-or-nothing: every id must resolve, or it throws before
 * any binding object exists.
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
 * Views of ui_view_offer_grid_content, found by id.
 */
public final class UiViewOfferGridContentBinding implements ViewBinding {

    /**
     * getRoot returns this view, which is whatever was passed to bind; with inflate it is the
     * caller's parent, which may hold views other than this layout's.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView productImageView;

    /**
     * Typed as ImageView, so the layout must use an ImageView or a subclass for activationButton;
     * a Button there would make bind fail with a ClassCastException.
     */
    @NonNull
    public final ImageView activationButton;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final TextView retailerLimitationsTextView;

    @NonNull
    public final TextView purchaseConditionTextView;

    @NonNull
    public final TextView savingSummaryTextView;

    @NonNull
    public final TextView availabilityDescriptionTextView;

    /**
     * Unlike the other text fields, its name has no TextView suffix, but bind treats it the same
     * way: the view is required and cast to TextView.
     */
    @NonNull
    public final TextView expiration;

    @NonNull
    public final ImageView detailsImage;

    /**
     * Only bind calls this, after every lookup has succeeded, so none of the arguments can be
     * null.
     */
    private UiViewOfferGridContentBinding(@NonNull View rootView, @NonNull ImageView productImageView, @NonNull ImageView activationButton, @NonNull TextView nameTextView, @NonNull TextView retailerLimitationsTextView, @NonNull TextView purchaseConditionTextView, @NonNull TextView savingSummaryTextView, @NonNull TextView availabilityDescriptionTextView, @NonNull TextView expiration, @NonNull ImageView detailsImage) {
        this.rootView = rootView;
        this.productImageView = productImageView;
        this.activationButton = activationButton;
        this.nameTextView = nameTextView;
        this.retailerLimitationsTextView = retailerLimitationsTextView;
        this.purchaseConditionTextView = purchaseConditionTextView;
        this.savingSummaryTextView = savingSummaryTextView;
        this.availabilityDescriptionTextView = availabilityDescriptionTextView;
        this.expiration = expiration;
        this.detailsImage = detailsImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_offer_grid_content into parent, which becomes the root. */
    @NonNull
    public static UiViewOfferGridContentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Attaches the layout under parent; calling inflate twice on the same parent adds the
        // views twice, and bind then keeps whichever match findViewById reaches first for each id.
        inflater.inflate(R.layout.ui_view_offer_grid_content, parent);
        // bind receives parent, so the returned binding's root is the caller's ViewGroup.
        return bind(parent);
    }

    @NonNull
    public static UiViewOfferGridContentBinding bind(@NonNull View rootView) {
        // Each lookup below follows the same pattern: findViewById under rootView, then a
        // NullPointerException carrying the missing id's name if nothing was found.
        ImageView productImageView = rootView.findViewById(R.id.productImageView);
        if (productImageView == null) {
            throw new NullPointerException("Missing required view with ID: productImageView");
        }
        ImageView activationButton = rootView.findViewById(R.id.activationButton);
        if (activationButton == null) {
            throw new NullPointerException("Missing required view with ID: activationButton");
        }
        TextView nameTextView = rootView.findViewById(R.id.nameTextView);
        if (nameTextView == null) {
            throw new NullPointerException("Missing required view with ID: nameTextView");
        }
        TextView retailerLimitationsTextView = rootView.findViewById(R.id.retailerLimitationsTextView);
        if (retailerLimitationsTextView == null) {
            throw new NullPointerException("Missing required view with ID: retailerLimitationsTextView");
        }
        TextView purchaseConditionTextView = rootView.findViewById(R.id.purchaseConditionTextView);
        if (purchaseConditionTextView == null) {
            throw new NullPointerException("Missing required view with ID: purchaseConditionTextView");
        }
        TextView savingSummaryTextView = rootView.findViewById(R.id.savingSummaryTextView);
        if (savingSummaryTextView == null) {
            throw new NullPointerException("Missing required view with ID: savingSummaryTextView");
        }
        TextView availabilityDescriptionTextView = rootView.findViewById(R.id.availabilityDescriptionTextView);
        if (availabilityDescriptionTextView == null) {
            throw new NullPointerException("Missing required view with ID: availabilityDescriptionTextView");
        }
        TextView expiration = rootView.findViewById(R.id.expiration);
        if (expiration == null) {
            throw new NullPointerException("Missing required view with ID: expiration");
        }
        // This is the last check; reaching the constructor below means all nine ids resolved to
        // views of their declared types.
        ImageView detailsImage = rootView.findViewById(R.id.detailsImage);
        if (detailsImage == null) {
            throw new NullPointerException("Missing required view with ID: detailsImage");
        }
        return new UiViewOfferGridContentBinding(rootView, productImageView, activationButton, nameTextView, retailerLimitationsTextView, purchaseConditionTextView, savingSummaryTextView, availabilityDescriptionTextView, expiration, detailsImage);
    }
}

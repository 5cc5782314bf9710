/*
 * Binds the seven views of ui_view_retailer_grid_content to final fields: an image, three text
 * views, two MaterialButtons and a delete ImageView. bind looks them up under a root in field
 * order and throws a NullPointerException at the first missing id. inflate adds the layout to a
 * parent and binds that parent. linkButton and linkUnavailable are both required, so the layout
 * has to contain the button and the text view.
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

/**
 * Views of ui_view_retailer_grid_content, found by id.
 */
public final class UiViewRetailerGridContentBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView retailerImageView;

    @NonNull
    public final TextView retailerName;

    @NonNull
    public final TextView loyaltyIdentifier;

    /**
     * linkButton and submitReceiptButton are typed MaterialButton, so the layout must declare that
     * class or a subclass under these ids; any other type fails the cast in bind.
     */
    @NonNull
    public final MaterialButton linkButton;

    /**
     * A TextView, not a button, yet bind requires it like every other field; removing it from the
     * layout makes bind throw.
     */
    @NonNull
    public final TextView linkUnavailable;

    @NonNull
    public final MaterialButton submitReceiptButton;

    /**
     * Typed ImageView, so an ImageButton works here but a MaterialButton would not.
     */
    @NonNull
    public final ImageView deleteButton;

    /**
     * Only bind calls this constructor, after all seven lookups have returned views.
     */
    private UiViewRetailerGridContentBinding(@NonNull View rootView, @NonNull ImageView retailerImageView, @NonNull TextView retailerName, @NonNull TextView loyaltyIdentifier, @NonNull MaterialButton linkButton, @NonNull TextView linkUnavailable, @NonNull MaterialButton submitReceiptButton, @NonNull ImageView deleteButton) {
        this.rootView = rootView;
        this.retailerImageView = retailerImageView;
        this.retailerName = retailerName;
        this.loyaltyIdentifier = loyaltyIdentifier;
        this.linkButton = linkButton;
        this.linkUnavailable = linkUnavailable;
        this.submitReceiptButton = submitReceiptButton;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the view that bind was given, which after inflate is the caller's parent.
        return rootView;
    }

    /** Inflates ui_view_retailer_grid_content into parent, which becomes the root. */
    @NonNull
    public static UiViewRetailerGridContentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null parent, this two-argument call attaches the views and returns parent
        // itself, so ignoring the return value loses nothing.
        inflater.inflate(R.layout.ui_view_retailer_grid_content, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewRetailerGridContentBinding bind(@NonNull View rootView) {
        // A view of another type under this id throws ClassCastException at the assignment, before
        // the null check runs.
        ImageView retailerImageView = rootView.findViewById(R.id.retailerImageView);
        if (retailerImageView == null) {
            throw new NullPointerException("Missing required view with ID: retailerImageView");
        }
        TextView retailerName = rootView.findViewById(R.id.retailerName);
        if (retailerName == null) {
            throw new NullPointerException("Missing required view with ID: retailerName");
        }
        TextView loyaltyIdentifier = rootView.findViewById(R.id.loyaltyIdentifier);
        if (loyaltyIdentifier == null) {
            throw new NullPointerException("Missing required view with ID: loyaltyIdentifier");
        }
        MaterialButton linkButton = rootView.findViewById(R.id.linkButton);
        if (linkButton == null) {
            throw new NullPointerException("Missing required view with ID: linkButton");
        }
        TextView linkUnavailable = rootView.findViewById(R.id.linkUnavailable);
        if (linkUnavailable == null) {
            throw new NullPointerException("Missing required view with ID: linkUnavailable");
        }
        MaterialButton submitReceiptButton = rootView.findViewById(R.id.submitReceiptButton);
        if (submitReceiptButton == null) {
            throw new NullPointerException("Missing required view with ID: submitReceiptButton");
        }
        ImageView deleteButton = rootView.findViewById(R.id.deleteButton);
        if (deleteButton == null) {
            throw new NullPointerException("Missing required view with ID: deleteButton");
        }
        return new UiViewRetailerGridContentBinding(rootView, retailerImageView, retailerName, loyaltyIdentifier, linkButton, linkUnavailable, submitReceiptButton, deleteButton);
    }
}

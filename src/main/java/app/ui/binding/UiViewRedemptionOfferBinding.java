/*
 * Binds the nine views of ui_view_redemption_offer to final fields: five text views, two images, a
 * ProgressBarView and a divider. bind resolves every id or throws a NullPointerException naming
 * the first one that is missing, so a partly bound object is never returned. inflate attaches the
 * layout to a parent first and then binds that parent, which becomes getRoot's result.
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
import com.obletix.ciapp.ui.atoms.ProgressBarView;

/**
 * Views of ui_view_redemption_offer, found by id.
 */
public final class UiViewRedemptionOfferBinding implements ViewBinding {

    /**
     * The root passed to bind; with inflate it is the parent ViewGroup, which may hold other
     * children besides this layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView savings;

    @NonNull
    public final TextView reason;

    @NonNull
    public final TextView amount;

    /**
     * state and imageState are separate views, so bind requires both the text and the image to be
     * present.
     */
    @NonNull
    public final TextView state;

    @NonNull
    public final ImageView imageState;

    /**
     * Must be a ProgressBarView or a subclass; bind casts findViewById's result on assignment, so
     * another type under this id throws ClassCastException there.
     */
    @NonNull
    public final ProgressBarView progressBarView;

    @NonNull
    public final View topDivider;

    private UiViewRedemptionOfferBinding(@NonNull View rootView, @NonNull TextView title, @NonNull ImageView image, @NonNull TextView savings, @NonNull TextView reason, @NonNull TextView amount, @NonNull TextView state, @NonNull ImageView imageState, @NonNull ProgressBarView progressBarView, @NonNull View topDivider) {
        this.rootView = rootView;
        this.title = title;
        this.image = image;
        this.savings = savings;
        this.reason = reason;
        this.amount = amount;
        this.state = state;
        this.imageState = imageState;
        this.progressBarView = progressBarView;
        this.topDivider = topDivider;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_redemption_offer into parent, which becomes the root. */
    @NonNull
    public static UiViewRedemptionOfferBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The views must exist under parent before bind searches it, which is why inflation comes
        // first.
        inflater.inflate(R.layout.ui_view_redemption_offer, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewRedemptionOfferBinding bind(@NonNull View rootView) {
        // Each check directly follows its lookup, so the exception message names exactly one id:
        // the first one, in this order, that is absent.
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        ImageView image = rootView.findViewById(R.id.image);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: image");
        }
        TextView savings = rootView.findViewById(R.id.savings);
        if (savings == null) {
            throw new NullPointerException("Missing required view with ID: savings");
        }
        TextView reason = rootView.findViewById(R.id.reason);
        if (reason == null) {
            throw new NullPointerException("Missing required view with ID: reason");
        }
        TextView amount = rootView.findViewById(R.id.amount);
        if (amount == null) {
            throw new NullPointerException("Missing required view with ID: amount");
        }
        TextView state = rootView.findViewById(R.id.state);
        if (state == null) {
            throw new NullPointerException("Missing required view with ID: state");
        }
        ImageView imageState = rootView.findViewById(R.id.imageState);
        if (imageState == null) {
            throw new NullPointerException("Missing required view with ID: imageState");
        }
        ProgressBarView progressBarView = rootView.findViewById(R.id.progressBarView);
        if (progressBarView == null) {
            throw new NullPointerException("Missing required view with ID: progressBarView");
        }
        // topDivider is a plain View here, so only its presence is checked, not its type.
        View topDivider = rootView.findViewById(R.id.topDivider);
        if (topDivider == null) {
            throw new NullPointerException("Missing required view with ID: topDivider");
        }
        // All nine lookups have passed, so the constructor receives only non-null views.
        return new UiViewRedemptionOfferBinding(rootView, title, image, savings, reason, amount, state, imageState, progressBarView, topDivider);
    }
}

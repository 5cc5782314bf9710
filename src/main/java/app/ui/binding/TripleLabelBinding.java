/*
 * Binds three TextViews of an offer-description layout. inflate attaches the layout to a parent
 * and calls bind on that parent, and bind resolves the three IDs, checks them together and
 * constructs a binding whose root is the view it was given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class TripleLabelBinding implements ViewBinding {
    public final View root;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public TripleLabelBinding(View root, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.root = root;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_offer_description, inflated into root. */
    public static TripleLabelBinding bind(android.view.View root) {
        // The three labels share one type, so only their IDs keep first, second and third apart.
        TextView firstLabel = root.findViewById(com.obletix.ciapp.R.id.firstLabel);
        TextView secondLabel = root.findViewById(com.obletix.ciapp.R.id.secondLabel);
        TextView thirdLabel = root.findViewById(com.obletix.ciapp.R.id.thirdLabel);
        // If any label is missing the whole bind fails, with a message naming the layout rather
        // than the ID.
        if (firstLabel == null || secondLabel == null || thirdLabel == null) {
            throw new NullPointerException("Missing required view in ui_view_offer_description");
        }
        return new TripleLabelBinding(root, firstLabel, secondLabel, thirdLabel);
    }

    public static TripleLabelBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // parent must be non-null because bind calls findViewById on it, and the parent becomes
        // the binding's root.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_offer_description, parent);
        return bind(parent);
    }
}

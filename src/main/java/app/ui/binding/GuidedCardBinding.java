/*
 * Binds the ten views of ui_view_redemption: a root, two dividers, three ImageView, three TextView
 * and a Guideline. inflate adds the layout to a parent and then calls bind on that parent. bind
 * resolves each id with findViewById, checks all of them at once and only then calls the
 * constructor, which just stores the references. A binding made through bind or inflate therefore
 * never holds a null field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

public final class GuidedCardBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final View divider1;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView textA;

    @NonNull
    public final TextView textB;

    /**
     * A Guideline draws nothing and only anchors the positions of views constrained to it. bind
     * still treats it as required, so removing it from the layout breaks binding.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final TextView textC;

    @NonNull
    public final ImageView imageB;

    @NonNull
    public final View divider2;

    @NonNull
    public final ImageView imageC;

    public GuidedCardBinding(@NonNull View root,
                             @NonNull View divider1,
                             @NonNull ImageView image,
                             @NonNull TextView textA,
                             @NonNull TextView textB,
                             @NonNull Guideline guideline,
                             @NonNull TextView textC,
                             @NonNull ImageView imageB,
                             @NonNull View divider2,
                             @NonNull ImageView imageC) {
        this.root = root;
        this.divider1 = divider1;
        this.image = image;
        this.textA = textA;
        this.textB = textB;
        this.guideline = guideline;
        this.textC = textC;
        this.imageB = imageB;
        this.divider2 = divider2;
        this.imageC = imageC;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views of ui_view_redemption, inflated into root. */
    public static GuidedCardBinding bind(android.view.View root) {
        View divider1 = root.findViewById(com.obletix.ciapp.R.id.divider1);
        ImageView image = root.findViewById(com.obletix.ciapp.R.id.image);
        TextView textA = root.findViewById(com.obletix.ciapp.R.id.textA);
        TextView textB = root.findViewById(com.obletix.ciapp.R.id.textB);
        // findViewById is generic and returns null for an absent id instead of throwing. A view of
        // another type under this id would fail here with a ClassCastException before the null
        // check is reached.
        Guideline guideline = root.findViewById(com.obletix.ciapp.R.id.guideline);
        TextView textC = root.findViewById(com.obletix.ciapp.R.id.textC);
        ImageView imageB = root.findViewById(com.obletix.ciapp.R.id.imageB);
        View divider2 = root.findViewById(com.obletix.ciapp.R.id.divider2);
        ImageView imageC = root.findViewById(com.obletix.ciapp.R.id.imageC);
        // All nine lookups are tested in one combined check. Because the message names only the
        // layout, finding which id is missing means checking each one.
        if (divider1 == null || image == null || textA == null || textB == null || guideline == null || textC == null || imageB == null || divider2 == null || imageC == null) {
            throw new NullPointerException("Missing required view in ui_view_redemption");
        }
        return new GuidedCardBinding(root, divider1, image, textA, textB, guideline, textC, imageB, divider2, imageC);
    }

    public static GuidedCardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // inflate attaches the views into parent, and bind(parent) makes parent the root. The
        // lookups therefore search everything inside parent, not only the views just inflated.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_redemption, parent);
        return bind(parent);
    }
}

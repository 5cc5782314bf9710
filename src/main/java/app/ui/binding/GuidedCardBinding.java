package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

/**
 * Card with a Guideline; the Guideline is invisible and only positions the other views.
 */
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

    /**
     * Three ImageView, three TextView and two divider View parameters share types, so a reordered
     * call compiles. Arguments are stored with no null checks.
     */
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

}

/*
 * Holds a root View with a Space, two dividers, a Guideline, three TextView and two ImageView as
 * public final fields. The constructor assigns them exactly as given. Unlike the bindings that
 * build themselves through bind, this class has no lookup and no check for missing views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

public final class GuidedStepBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final Space spacer;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView textA;

    /**
     * A Guideline draws nothing; through this reference its position can be changed at runtime,
     * which moves every view constrained to it.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final TextView textB;

    @NonNull
    public final ImageView imageA;

    @NonNull
    public final TextView textC;

    @NonNull
    public final ImageView imageB;

    @NonNull
    public final View divider2;

    /**
     * textA, textB and textC are all TextView, and divider and divider2 are both View, so argument
     * order alone decides which field receives which view.
     */
    public GuidedStepBinding(@NonNull View root,
                             @NonNull Space spacer,
                             @NonNull View divider,
                             @NonNull TextView textA,
                             @NonNull Guideline guideline,
                             @NonNull TextView textB,
                             @NonNull ImageView imageA,
                             @NonNull TextView textC,
                             @NonNull ImageView imageB,
                             @NonNull View divider2) {
        this.root = root;
        this.spacer = spacer;
        this.divider = divider;
        this.textA = textA;
        this.guideline = guideline;
        this.textB = textB;
        this.imageA = imageA;
        this.textC = textC;
        this.imageB = imageB;
        this.divider2 = divider2;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

/*
 * Keeps typed references to a panel built around a ProgressBarView. The panel also has five
 * TextView, two ImageView, two Guideline, one Barrier and a divider under a plain View root. All
 * thirteen references arrive through the constructor, which stores them without checks, so nothing
 * is inflated or looked up here.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.ProgressBarView;

public final class ProgressBarPanelBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView textA;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView imageA;

    @NonNull
    public final ImageView imageB;

    @NonNull
    public final ProgressBarView progressBar;

    @NonNull
    public final TextView textB;

    /**
     * A Barrier takes its position from the edge of the views it references and moves as their
     * size changes. Like the guidelines it draws nothing, but it is exposed so code can reach its
     * settings.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final TextView textC;

    /**
     * This second Guideline is separate from guideline. Both have the same type, so the
     * constructor order is the only thing that tells them apart.
     */
    @NonNull
    public final Guideline guideline2;

    @NonNull
    public final TextView textD;

    @NonNull
    public final TextView textE;

    @NonNull
    public final View divider;

    /**
     * The five TextView parameters are spread through the list between other types. A caller has
     * to match this sequence exactly, because a misordered TextView still compiles.
     */
    public ProgressBarPanelBinding(@NonNull View root,
                                   @NonNull TextView textA,
                                   @NonNull Guideline guideline,
                                   @NonNull ImageView imageA,
                                   @NonNull ImageView imageB,
                                   @NonNull ProgressBarView progressBar,
                                   @NonNull TextView textB,
                                   @NonNull Barrier barrier,
                                   @NonNull TextView textC,
                                   @NonNull Guideline guideline2,
                                   @NonNull TextView textD,
                                   @NonNull TextView textE,
                                   @NonNull View divider) {
        this.root = root;
        this.textA = textA;
        this.guideline = guideline;
        this.imageA = imageA;
        this.imageB = imageB;
        this.progressBar = progressBar;
        this.textB = textB;
        this.barrier = barrier;
        this.textC = textC;
        this.guideline2 = guideline2;
        this.textD = textD;
        this.textE = textE;
        this.divider = divider;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

/*
 * Collects fourteen child views under a plain View root: three ImageView, six TextView and five
 * Space elements, in a field order that alternates icons, gaps and labels. Every view is supplied
 * to the constructor, which assigns each field once. There is no inflation or id lookup in this
 * class.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IconStatusBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final ImageView image;

    /**
     * A Space takes up room without drawing anything. Holding a reference lets code change the gap
     * at runtime, for example through its layout params or visibility.
     */
    @NonNull
    public final Space spacerA;

    @NonNull
    public final TextView textA;

    @NonNull
    public final Space spacerB;

    @NonNull
    public final ImageView imageB;

    @NonNull
    public final Space spacerC;

    @NonNull
    public final TextView textB;

    @NonNull
    public final TextView textC;

    @NonNull
    public final ImageView imageC;

    @NonNull
    public final Space spacerD;

    @NonNull
    public final TextView textD;

    @NonNull
    public final TextView textE;

    @NonNull
    public final TextView textF;

    @NonNull
    public final Space spacerE;

    /**
     * Fifteen parameters share only four types, with six TextView and five Space among them.
     * Argument order is the only thing tying each view to its field, and a shift by one still
     * compiles.
     */
    public IconStatusBinding(@NonNull View root,
                             @NonNull ImageView image,
                             @NonNull Space spacerA,
                             @NonNull TextView textA,
                             @NonNull Space spacerB,
                             @NonNull ImageView imageB,
                             @NonNull Space spacerC,
                             @NonNull TextView textB,
                             @NonNull TextView textC,
                             @NonNull ImageView imageC,
                             @NonNull Space spacerD,
                             @NonNull TextView textD,
                             @NonNull TextView textE,
                             @NonNull TextView textF,
                             @NonNull Space spacerE) {
        this.root = root;
        this.image = image;
        this.spacerA = spacerA;
        this.textA = textA;
        this.spacerB = spacerB;
        this.imageB = imageB;
        this.spacerC = spacerC;
        this.textB = textB;
        this.textC = textC;
        this.imageC = imageC;
        this.spacerD = spacerD;
        this.textD = textD;
        this.textE = textE;
        this.textF = textF;
        this.spacerE = spacerE;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

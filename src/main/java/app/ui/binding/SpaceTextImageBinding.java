/*
 * Holds a plain View root with a Space, two TextView and an ImageView. The constructor assigns
 * each one to a public final field without any lookup.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SpaceTextImageBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final Space spacer;

    @NonNull
    public final TextView textA;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView textB;

    /**
     * textA and textB share a type, so their order in the call alone decides which text each field
     * controls.
     */
    public SpaceTextImageBinding(@NonNull View root,
                                 @NonNull Space spacer,
                                 @NonNull TextView textA,
                                 @NonNull ImageView image,
                                 @NonNull TextView textB) {
        this.root = root;
        this.spacer = spacer;
        this.textA = textA;
        this.image = image;
        this.textB = textB;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

/*
 * Holds a plain View root with two TextView separated by a divider view. The constructor stores
 * all four references unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TextPairBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView textA;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView textB;

    /**
     * textA and textB share a type, so their argument order alone decides which one each field
     * refers to.
     */
    public TextPairBinding(@NonNull View root,
                           @NonNull TextView textA,
                           @NonNull View divider,
                           @NonNull TextView textB) {
        this.root = root;
        this.textA = textA;
        this.divider = divider;
        this.textB = textB;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

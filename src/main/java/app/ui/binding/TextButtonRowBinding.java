/*
 * Holds a ConstraintLayout root with two TextView, an ImageView and a MaterialButton as public
 * final fields. The constructor stores them without lookup or check.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class TextButtonRowBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView textA;

    @NonNull
    public final TextView textB;

    @NonNull
    public final ImageView image;

    @NonNull
    public final MaterialButton button;

    /**
     * textA and textB are both TextView, so passing them in swapped order compiles but puts each
     * text in the other's field.
     */
    public TextButtonRowBinding(@NonNull ConstraintLayout root,
                                @NonNull TextView textA,
                                @NonNull TextView textB,
                                @NonNull ImageView image,
                                @NonNull MaterialButton button) {
        this.root = root;
        this.textA = textA;
        this.textB = textB;
        this.image = image;
        this.button = button;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

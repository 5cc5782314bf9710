/*
 * Holds a layout rooted in a ConstraintLayout with one TextInputView, a TitleHeaderView header, a
 * single MaterialButton, three TextView, an image and a LinearLayout container. The constructor
 * stores every reference unchanged in a public final field, and getRoot returns the
 * ConstraintLayout as a View.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;
import com.google.android.material.button.MaterialButton;

public final class InputListBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextInputView inputView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView textA;

    /**
     * Being a ViewGroup, this container can take child views added at runtime, unlike the leaf
     * views held beside it.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView textB;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final TextView textC;

    @NonNull
    public final TitleHeaderView header;

    /**
     * textA, textB and textC are all TextView, so their order in this call decides which text on
     * screen each field controls.
     */
    public InputListBinding(@NonNull ConstraintLayout root,
                            @NonNull TextInputView inputView,
                            @NonNull ImageView image,
                            @NonNull TextView textA,
                            @NonNull LinearLayout container,
                            @NonNull TextView textB,
                            @NonNull MaterialButton button,
                            @NonNull TextView textC,
                            @NonNull TitleHeaderView header) {
        this.root = root;
        this.inputView = inputView;
        this.image = image;
        this.textA = textA;
        this.container = container;
        this.textB = textB;
        this.button = button;
        this.textC = textC;
        this.header = header;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

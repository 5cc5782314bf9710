/*
 * Keeps typed, final references to a form rooted in a ConstraintLayout. The form has two
 * TextInputView fields, a TitleHeaderView header, three MaterialButton actions, three TextView
 * labels, an image, a Space and a LinearLayout container. The constructor is the only way to build
 * one and takes every view already resolved; nothing is inflated or looked up here. Because the
 * fields are public and final, screen code reads them directly and cannot swap a view after
 * construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;
import com.google.android.material.button.MaterialButton;

public final class DetailFormBinding implements ViewBinding {

    /**
     * Typed as ConstraintLayout rather than View, so callers can make constraint-specific calls
     * without a cast. getRoot still returns it as a plain View.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Space spacer;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextInputView firstInput;

    @NonNull
    public final TextView label;

    @NonNull
    public final TextInputView secondInput;

    @NonNull
    public final MaterialButton saveButton;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView caption;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialButton confirmButton;

    @NonNull
    public final TextView message;

    @NonNull
    public final TitleHeaderView header;

    /**
     * The three MaterialButton arguments share a type, as do the two TextInputView and the three
     * TextView arguments. Swapping any of them compiles but puts the wrong view in the field, so
     * the order here is the only thing that ties each view to its name.
     */
    public DetailFormBinding(@NonNull ConstraintLayout root,
                             @NonNull Space spacer,
                             @NonNull ImageView image,
                             @NonNull TextInputView firstInput,
                             @NonNull TextView label,
                             @NonNull TextInputView secondInput,
                             @NonNull MaterialButton saveButton,
                             @NonNull LinearLayout container,
                             @NonNull TextView caption,
                             @NonNull MaterialButton cancelButton,
                             @NonNull MaterialButton confirmButton,
                             @NonNull TextView message,
                             @NonNull TitleHeaderView header) {
        this.root = root;
        this.spacer = spacer;
        this.image = image;
        this.firstInput = firstInput;
        this.label = label;
        this.secondInput = secondInput;
        this.saveButton = saveButton;
        this.container = container;
        this.caption = caption;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.message = message;
        this.header = header;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

/*
 * Exposes a form rooted in a ConstraintLayout through public final fields: three TextInputView
 * fields, a TitleHeaderView, a title TextView, an image and two MaterialButton actions. The
 * constructor is the only way in and simply assigns each argument. The binding is therefore only
 * as correct as the views handed to it, and getRoot returns the ConstraintLayout as the View that
 * ViewBinding expects.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;
import com.google.android.material.button.MaterialButton;

public final class FormWithInputsBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextInputView firstInput;

    @NonNull
    public final TextInputView secondInput;

    @NonNull
    public final TitleHeaderView titleHeader;

    @NonNull
    public final TextInputView thirdInput;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final MaterialButton secondaryButton;

    /**
     * The three TextInputView parameters do not sit together: thirdInput comes after titleHeader.
     * Callers must follow this exact order, since swapped inputs, or swapped primaryButton and
     * secondaryButton, still compile.
     */
    public FormWithInputsBinding(@NonNull ConstraintLayout root,
                                 @NonNull ImageView imageView,
                                 @NonNull TextView titleText,
                                 @NonNull TextInputView firstInput,
                                 @NonNull TextInputView secondInput,
                                 @NonNull TitleHeaderView titleHeader,
                                 @NonNull TextInputView thirdInput,
                                 @NonNull MaterialButton primaryButton,
                                 @NonNull MaterialButton secondaryButton) {
        this.root = root;
        this.imageView = imageView;
        this.titleText = titleText;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.titleHeader = titleHeader;
        this.thirdInput = thirdInput;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

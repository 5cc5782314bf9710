/*
 * Holds a ConstraintLayout root with a divider view and an ImageView, each assigned once by the
 * constructor to a public final field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewImageBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView image;

    public ViewImageBinding(@NonNull ConstraintLayout root,
                            @NonNull View divider,
                            @NonNull ImageView image) {
        this.root = root;
        this.divider = divider;
        this.image = image;
    }

    /**
     * Returns the ConstraintLayout widened to View, as ViewBinding requires.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}

/*
 * Holds a ConstraintLayout root and its two TextView children as public final fields. Only the
 * constructor fills them, storing each argument without any lookup or check.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DualTextRowBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    public DualTextRowBinding(@NonNull ConstraintLayout root,
                              @NonNull TextView firstText,
                              @NonNull TextView secondText) {
        this.root = root;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    /**
     * Returns root widened to View, as the ViewBinding interface requires.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
